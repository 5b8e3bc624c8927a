// Stand-in for the platform's kd.bos.print.core.service.PrtAttach: the files a print task produced.
package kd.bos.print.core.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrtAttach implements Serializable {
    private static final long serialVersionUID = 1L;
    private String taskId;
    private List<AttachDetail> attachDetail = new ArrayList<>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    public void setAttachDetail(List<AttachDetail> attachDetail) {
        this.attachDetail = attachDetail;
    }

    /** One produced file: its id, where it is stored (the query of its temporary-file download URL), type and name. */
    public static class AttachDetail implements Serializable {
        private static final long serialVersionUID = 1L;
        private String attachId;
        private String filePath;
        private String fileType;
        private String fileName;

        public String getAttachId() {
            return attachId;
        }

        public void setAttachId(String attachId) {
            this.attachId = attachId;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}
