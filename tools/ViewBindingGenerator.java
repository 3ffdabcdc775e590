/*
 * Reads each .xml layout in args[0] and writes a Java binding class for it into
 * args[2]/com/example/udaanlms/databinding, skipping layouts whose class file already exists under
 * args[1]. For each layout, main builds a sorted map from field name to the raw id and view class.
 * type maps a tag name to a qualified class, and camel turns snake_case into identifiers. source
 * then assembles the class text from that map. Because the map is a TreeMap, fields, constructor
 * parameters and lookups all come out in alphabetical field order on every run.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes a view-binding class for each layout, in the shape of Android's generated ones: a required field
 * for every view with an id, inflate/bind, and the same missing-view error. Layouts whose class is checked
 * in under the source folder are skipped. Usage: java ViewBindingGenerator.java layoutDir srcDir outDir
 */
public class ViewBindingGenerator {
  static final String PKG = "com.example.udaanlms";

  public static void main(String[] args) throws Exception {
    File layouts = new File(args[0]);
    File out = new File(args[2], PKG.replace('.', '/') + "/databinding");
    out.mkdirs();
    // listFiles gives null when args[0] is not a readable directory, and then nothing is written,
    // though the output folder already exists.
    File[] files = layouts.listFiles((d, n) -> n.endsWith(".xml"));
    if (files == null) return;
    for (File layout : files) {
      String name = layout.getName().replace(".xml", "");
      // For example, activity_main.xml gives activity_main and then ActivityMainBinding.
      String cls = camel(name, true) + "Binding";
      if (new File(args[1], PKG.replace('.', '/') + "/databinding/" + cls + ".java").exists()) continue;
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout).getDocumentElement();
      TreeMap<String, String[]> views = new TreeMap<>();
      // This lists descendants only, so the root element's own id never becomes a field.
      NodeList all = root.getElementsByTagName("*");
      for (int i = 0; i < all.getLength(); i++) {
        Element e = (Element) all.item(i);
        String id = e.getAttribute("android:id");
        // Matching "id/" accepts both @+id/x and @id/x. Include elements are left out, so they get
        // no field.
        if (id.contains("id/") && !e.getTagName().equals("include")) {
          String rid = id.substring(id.indexOf("id/") + 3);
          // For example, tv_title becomes the key tvTitle. If an id repeats, put keeps one entry
          // and the later element's class wins.
          views.put(camel(rid, false), new String[] {rid, type(e.getTagName())});
        }
      }
      Files.writeString(new File(out, cls + ".java").toPath(), source(name, cls, type(root.getTagName()), views));
    }
  }

  static String type(String tag) {
    // Dotted tags are already qualified, such as AndroidX or custom views. Plain tags map to
    // android.view, android.webkit or android.widget.
    if (tag.contains(".")) return tag;
    switch (tag) {
      case "View": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
      case "WebView": return "android.webkit.WebView";
      default: return "android.widget." + tag;
    }
  }

  static String camel(String s, boolean upper) {
    StringBuilder b = new StringBuilder();
    for (String part : s.split("_")) {
      if (part.isEmpty()) continue;
      // The first part is kept as written when upper is false; every other part gets only its
      // first letter raised. For example, btn_start_test gives btnStartTest, or BtnStartTest with
      // upper true. Empty parts from doubled underscores are skipped.
      b.append(b.length() == 0 && !upper ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
    }
    return b.toString();
  }

  static String source(String layout, String cls, String rootType, TreeMap<String, String[]> views) {
    StringBuilder s = new StringBuilder();
    s.append("package ").append(PKG).append(".databinding;\n\n")
        .append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
        .append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n")
        .append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n")
        .append("import ").append(PKG).append(".R;\n\n")
        .append("public final class ").append(cls).append(" implements ViewBinding {\n")
        .append("  @NonNull\n  private final ").append(rootType).append(" rootView;\n\n");
    // params and args stay index-aligned: entry 0 is the root, cast in bind because rootView there
    // is a plain View. Then comes one entry per view in map order, so the constructor's signature
    // and its call match.
    List<String> params = new ArrayList<>(), args = new ArrayList<>();
    params.add("@NonNull " + rootType + " rootView");
    args.add("(" + rootType + ") rootView");
    views.forEach((field, v) -> {
      s.append("  @NonNull\n  public final ").append(v[1]).append(' ').append(field).append(";\n\n");
      params.add("@NonNull " + v[1] + " " + field);
      args.add(field);
    });
    s.append("  private ").append(cls).append('(').append(String.join(", ", params)).append(") {\n")
        .append("    this.rootView = rootView;\n");
    // keySet walks the same sorted order as the parameters.
    views.keySet().forEach(f -> s.append("    this.").append(f).append(" = ").append(f).append(";\n"));
    s.append("  }\n\n  @Override\n  @NonNull\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n")
        .append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n")
        .append("    return inflate(inflater, null, false);\n  }\n\n")
        .append("  @NonNull\n  public static ").append(cls)
        .append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n")
        .append("    View root = inflater.inflate(R.layout.").append(layout).append(", parent, false);\n")
        .append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n")
        .append("  @NonNull\n  public static ").append(cls).append(" bind(@NonNull View rootView) {\n");
    // A layout with no ids needs no lookups, so bind only wraps the root.
    if (views.isEmpty()) {
      return s.append("    return new ").append(cls).append('(').append(args.get(0)).append(");\n  }\n}\n").toString();
    }
    // Each lookup stores its R.id before searching. A missing view breaks out of the labelled
    // block with id still naming that view, and the lines after the block turn it into a resource
    // name for the exception. When every view is found, the return inside the block exits first.
    s.append("    int id;\n    missingId: {\n");
    views.forEach((field, v) -> s.append("      id = R.id.").append(v[0]).append(";\n      ").append(v[1]).append(' ')
        .append(field).append(" = ViewBindings.findChildViewById(rootView, id);\n      if (").append(field)
        .append(" == null) {\n        break missingId;\n      }\n\n"));
    s.append("      return new ").append(cls).append('(').append(String.join(", ", args)).append(");\n    }\n")
        .append("    String missingId = rootView.getResources().getResourceName(id);\n")
        .append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n  }\n}\n");
    return s.toString();
  }
}
