// Stand-in for the platform's kd.bos.web.actions.export.ExportWriterFormat: the column layout of an import/export
// sheet for one entity or entry: its key and caption, its fields (key -> name, type, mustInput, referenced entity,
// DecimalFormat {precision}, DateFormat {pattern}) and the layouts of its entries in next. Travels as JSON.
package kd.bos.web.actions.export;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportWriterFormat implements Serializable {
    private static final long serialVersionUID = 1L;
    public String entity;
    public String name;
    public Map<String, Map<String, Object>> properties = new LinkedHashMap<>();
    public List<ExportWriterFormat> next;
}
