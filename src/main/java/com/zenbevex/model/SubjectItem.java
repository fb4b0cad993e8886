/*
 * Serializable subject with id, name and image strings, each empty by default.
 * Orbit18AudioClassListActivity receives one under the subject_id extra and sends its subjectID as
 * the subject_id request field.
 */
package com.zenbevex.model;

import java.io.Serializable;

public class SubjectItem implements Serializable {
    private String subjectID = "";
    private String subjectName = "";
    private String subjectImage = "";

    public String getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(String subjectID) {
        this.subjectID = subjectID;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectImage() {
        return subjectImage;
    }

    public void setSubjectImage(String subjectImage) {
        this.subjectImage = subjectImage;
    }
}
