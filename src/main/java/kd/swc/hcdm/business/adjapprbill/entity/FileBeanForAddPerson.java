/*
 * Serializable holder for one salary-adjustment file number; the no-arg constructor and setter let
 * it be created empty and filled later.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.io.Serializable;

/**
 * 添加调薪人员时处理过的调薪档案
 */
public class FileBeanForAddPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileNumber;

    public FileBeanForAddPerson() {
    }

    public FileBeanForAddPerson(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }
}
