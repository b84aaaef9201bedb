/*
 * Supplies an Exam's code and name to the shared spinner adapter. CodeNameAdapter does all the
 * list and view work, and this class only says which field is which.
 */
package com.example.council_app;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter of the exams: it shows their names, and getItem gives the selected exam's code.
 */
public class ExamAdapter extends CodeNameAdapter<Exam> {
    public ExamAdapter(List<Exam> exams, Context context) {
        super(exams, context);
    }

    @Override
    String codeOf(Exam exam) {
        return exam.getCode();
    }

    @Override
    String nameOf(Exam exam) {
        return exam.getName();
    }
}
