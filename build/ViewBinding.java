/*
 * Generates one Java binding class for each layout file in LAYOUT_DIR and writes it to OUT_DIR in
 * the package's databinding folder. For each layout, main parses the XML, takes the class name
 * from the file name and the root type from the root tag, then collects each descendant that
 * declares an "@+id/" id. Those entries drive both the public fields and the constructor's
 * findViewById calls. type maps tags to class names, and camel builds class and field names.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generates a view binding class for each layout, as the Android build does: a public field per
 * view with an id, getRoot(), inflate(LayoutInflater), inflate(LayoutInflater, ViewGroup, boolean)
 * and bind(View). Usage: java ViewBinding.java LAYOUT_DIR OUT_DIR
 */
public class ViewBinding {
    static final String PKG = "com.lantetia.temperature";

    public static void main(String[] args) throws Exception {
        // The package name becomes nested folders, ending in a databinding folder.
        File out = new File(args[1], PKG.replace('.', '/') + "/databinding");
        out.mkdirs();
        for (File layout : new File(args[0]).listFiles()) {
            String name = layout.getName().replace(".xml", "");
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout).getDocumentElement();
            // For example, activity_bmi_result.xml gives ActivityBmiResultBinding, which refers to
            // its layout as R.layout.activity_bmi_result.
            String cls = camel(name, true) + "Binding";
            String rootType = type(root.getTagName());
            List<String[]> views = new ArrayList<>();
            // Called on the root, getElementsByTagName returns descendants in document order but
            // not the root itself, so an id on the root element produces no field.
            NodeList all = root.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                // An element with no id, or with an "@id/" reference instead of "@+id/", produces
                // no field.
                String id = e.getAttribute("android:id");
                // Each entry holds the type, the field name and the raw id; "@+id/tv_bmi" on a
                // TextView gives android.widget.TextView, tvBmi and R.id.tv_bmi.
                if (id.startsWith("@+id/")) views.add(new String[]{type(e.getTagName()), camel(id.substring(5), false), id.substring(5)});
            }
            StringBuilder s = new StringBuilder("package " + PKG + ".databinding;\n\n");
            s.append("public final class ").append(cls).append(" implements androidx.viewbinding.ViewBinding {\n");
            s.append("  private final ").append(rootType).append(" rootView;\n");
            for (String[] v : views) s.append("  public final ").append(v[0]).append(' ').append(v[1]).append(";\n");
            s.append("\n  private ").append(cls).append('(').append(rootType).append(" rootView) {\n    this.rootView = rootView;\n");
            for (String[] v : views)
                s.append("    this.").append(v[1]).append(" = rootView.findViewById(").append(PKG).append(".R.id.").append(v[2]).append(");\n");
            s.append("  }\n\n  @Override public ").append(rootType).append(" getRoot() { return rootView; }\n\n");
            s.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) { return inflate(inflater, null, false); }\n\n");
            s.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {\n");
            // The layout is inflated with attach false and added to the parent by hand, so inflate
            // returns the layout's own root, which bind then casts to the root type.
            s.append("    android.view.View root = inflater.inflate(").append(PKG).append(".R.layout.").append(name).append(", parent, false);\n");
            s.append("    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n\n");
            s.append("  public static ").append(cls).append(" bind(android.view.View rootView) { return new ").append(cls).append("((").append(rootType).append(") rootView); }\n}\n");
            Files.writeString(new File(out, cls + ".java").toPath(), s.toString());
        }
    }

    static String type(String tag) {
        if (tag.contains(".")) return tag;
        if (tag.equals("View") || tag.equals("ViewStub")) return "android.view." + tag;
        if (tag.equals("WebView")) return "android.webkit." + tag;
        return "android.widget." + tag;
    }

    /**
     * Empty parts from doubled or edge underscores are dropped, and only each part's first letter
     * changes: "tv_bmi" gives tvBmi, or TvBmi when upper is set.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return b.toString();
    }
}
