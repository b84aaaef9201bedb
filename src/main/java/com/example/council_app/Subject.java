/*
 * Holds one subject's code and name exactly as given. SubjectAdapter reads them through the
 * getters, and neither value is checked for null.
 */
package com.example.council_app;

/**
 * Immutable pair of a subject code and its display name.
 */
public class Subject {
    public Subject(String code, String name)
    {
        subjectCode = code;
        subjectName = name;
    }

    private final String subjectName;
    private final String subjectCode;

    public String getName() {
        return this.subjectName;
    }
    public String getCode() {
        return this.subjectCode;
    }
}
