/*
 * Pages are collected in startPage and finishPage, and writeTo assembles them into a minimal PDF.
 * It writes objects 1 and 2 (catalog and page tree), then three objects per page, and ends with
 * the cross-reference table and trailer. Calls must follow the platform order: startPage, drawing
 * on the returned page's canvas, finishPage, and writeTo last.
 */
package com.ixrorel.promise.ui.sign;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's PdfDocument, whose natives Robolectric lacks: each page is drawn on a bitmap of the page's size, and
 * the document is written as a PDF of those pages (one JPEG image a page).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    PdfDocument real;
    final List<Bitmap> pages = new ArrayList<>();
    /**
     * The page being drawn, created by startPage; finishPage stores this bitmap and ignores its
     * argument.
     */
    Bitmap current;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // The Page constructor is not public, so it is called by reflection with a canvas over the
        // bitmap. The app's drawing then lands in the bitmap.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(current);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // The document is built in memory, because each cross-reference entry needs the byte
        // offset at which its object starts.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Page i is object 3 + 3i, its content stream 4 + 3i, and its image 5 + 3i. With two
        // pages, Kids is "3 0 R 6 0 R" and the images are objects 5 and 8.
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        write(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth();
            int h = page.getHeight();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Each page is stored as a JPEG at quality 90, so the image object can use the
            // DCTDecode filter directly.
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            int n = 3 + 3 * i;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents " + (n + 1)
                    + " 0 R /Resources << /XObject << /Im " + (n + 2) + " 0 R >> >> >>");
            // The cm operator scales the unit image square to w by h points, so the image fills
            // the page.
            String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q";
            object(pdf, offsets, "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream");
            // The image stream holds binary data and cannot go through object(), so its offset is
            // recorded here in the same order. This keeps object number equal to offset index plus
            // one.
            offsets.add(pdf.size());
            write(pdf, (n + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>\nstream\n");
            jpeg.writeTo(pdf);
            write(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        // Entry 0 is the required free entry, so Size is the object count plus one; each offset is
        // padded to 10 digits.
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        // startxref gives the byte offset where the xref table starts, so a reader can find it
        // from the end of the file.
        write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    /**
     * Records the object's starting offset, then numbers it by the list's new size. The first call
     * writes object 1 and the second object 2.
     */
    static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        // ISO-8859-1 writes one byte per character, so draw.length() is also the stream's byte
        // length.
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
