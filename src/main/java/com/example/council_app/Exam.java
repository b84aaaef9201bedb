/*
 * Immutable pair of an exam code and name, set once in the constructor and read through getters.
 */
package com.example.council_app;

public class Exam {
    public Exam(String code, String name)
    {
        examCode = code;
        examName = name;
    }

    private final String examName;
    private final String examCode;

    public String getName() {
        return this.examName;
    }
    public String getCode() {
        return this.examCode;
    }
}
