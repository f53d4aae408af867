// Stand-in for the HTML-to-PDF generator the ticket check-in prints badges with (its library is not in the tree
// and no registry serves it): a renderer is not rebuilt here. A request writes a one-page PDF of the asked size (in
// thousandths of an inch) holding the HTML's text, line by line, then calls savePdfWithPermission; a failure to write
// calls showPdfError.
package pdf;

import android.content.Context;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PdfGenerator {
    private PdfGenerator() {
    }

    /** Told when the PDF is written (savePdfWithPermission) or could not be (showPdfError). */
    public interface Callback {
        void savePdfWithPermission();

        void showPdfError();
    }

    public static final class Request {
        private final String html;
        private final double width;
        private final double height;
        private final File file;

        private Request(String html, double width, double height, File file) {
            this.html = html;
            this.width = width;
            this.height = height;
            this.file = file;
        }

        public void start(Callback callback) {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(onePage(width * 72 / 1000, height * 72 / 1000, Html.fromHtml(html).toString()));
            } catch (IOException e) {
                callback.showPdfError();
                return;
            }
            callback.savePdfWithPermission();
        }

        /** A PDF of one page (points) with the text's non-blank lines in Helvetica from the top left. */
        private static byte[] onePage(double width, double height, String text) {
            StringBuilder content = new StringBuilder("BT /F1 8 Tf 10 TL 4 ").append(fmt(height - 10)).append(" Td\n");
            for (String line : text.split("\n")) {
                if (line.trim().isEmpty()) continue;
                content.append('(').append(line.trim().replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            content.append("ET");
            List<String> objects = new ArrayList<>();
            objects.add("<< /Type /Catalog /Pages 2 0 R >>");
            objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + fmt(width) + " " + fmt(height)
                    + "] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>");
            objects.add("<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "\nendstream");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
            write(pdf, "%PDF-1.4\n");
            for (int i = 0; i < objects.size(); i++) {
                xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.size()));
                write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
            }
            int start = pdf.size();
            write(pdf, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
            return pdf.toByteArray();
        }

        private static String fmt(double value) {
            return String.format(Locale.ROOT, "%.2f", value);
        }

        private static void write(ByteArrayOutputStream out, String text) {
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            out.write(bytes, 0, bytes.length);
        }

        public static final class Builder {
            private String html = "";
            private double width;
            private double height;
            private File file;

            public Builder setContext(Context context) {
                return this;
            }

            public Builder setHtml(String html) {
                this.html = html;
                return this;
            }

            public Builder setWidth(double width) {
                this.width = width;
                return this;
            }

            public Builder setHeight(double height) {
                this.height = height;
                return this;
            }

            public Builder setFile(File file) {
                this.file = file;
                return this;
            }

            public Request build() {
                return new Request(html, width, height, file);
            }
        }
    }
}
