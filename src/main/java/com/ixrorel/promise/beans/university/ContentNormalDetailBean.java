/*
 * Reuses UniversityFeedNormalBean's fields, JSON names and parcel layout without adding anything.
 */
package com.ixrorel.promise.beans.university;

public class ContentNormalDetailBean extends UniversityFeedNormalBean {
}
