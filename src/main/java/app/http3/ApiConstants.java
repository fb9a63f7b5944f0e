package app.http3;

/**
 * Static fields shared by the whole process; each stays null until some code assigns it.
 */
public class ApiConstants {
    public static String keyOne;
    public static String keyTwo;
    public static String keyThree;
    public static String keyFour;
    public static String keyFive;

}
