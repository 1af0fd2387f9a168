/*
 * Builds simple text-only PDFs in memory with OpenPDF. Each package-private method turns a JSON
 * record (a policy with its units, a claim, or a claim with a workshop) into a list of label and
 * value lines. It then passes that list to document, which writes each line as a Helvetica
 * 10-point paragraph on A4 pages and returns the bytes. A non-empty password encrypts the result
 * with 128-bit standard encryption, using the same bytes as user and owner password and permitting
 * printing. spk passes an empty password, so its output is never encrypted.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static stubs.server.Store.s;

/** Text PDFs made from a record with OpenPDF (policy schedule, claim form, SPK); optionally opened only with a password. */
final class Pdf {

    private Pdf() {
    }

    /** The policy's schedule for the given units (one, or all of them for "multi_unit"). */
    static byte[] schedule(JsonObject policy, List<JsonObject> units, String password) {
        List<String> l = new ArrayList<>();
        l.add("IKHTISAR POLIS / POLICY SCHEDULE");
        l.add("");
        l.add("No. Polis / Policy No.   : " + s(policy, "NO_POLIS"));
        l.add("Tertanggung / Insured    : " + s(policy, "NAMA_TERTANGGUNG"));
        l.add("Alamat / Address         : " + s(policy, "ADDRESS"));
        l.add("Periode / Period         : " + s(policy, "EFFECTIVE_DATE") + " - " + s(policy, "EXPIRED_DATE"));
        l.add("Kelas / Class            : " + s(policy, "POLIS_CATEGORY_DESC"));
        for (JsonObject unit : units) {
            l.add("");
            l.add("Unit " + s(unit, "NO_UNIT"));
            for (String k : unit.keySet()) {
                if (!k.equals("SUM_INSURED") && !k.equals("NO_UNIT") && unit.get(k).isJsonPrimitive() && !s(unit, k).isEmpty()) {
                    l.add("  " + k + ": " + s(unit, k));
                }
            }
            l.add("Nilai Pertanggungan / Sum Insured");
            if (unit.get("SUM_INSURED") != null) {
                for (JsonElement e : unit.getAsJsonArray("SUM_INSURED")) {
                    JsonObject si = e.getAsJsonObject();
                    l.add("  Tahun/Year " + s(si, "POLICY_YEAR") + "  " + s(si, "UW_COVERAGE_DESCRIPTION") + "  "
                            + Simulations.idr(Long.parseLong(s(si, "AMOUNT"))));
                }
            }
        }
        return document(l, password);
    }

    static byte[] claimForm(JsonObject c, String password) {
        List<String> l = new ArrayList<>();
        l.add("FORMULIR LAPORAN KLAIM / CLAIM FORM");
        l.add("");
        l.add("No. Registrasi / Reg. No. : " + s(c, "NO_REG_CLAIM"));
        l.add("No. Klaim / Claim No.     : " + s(c, "NO_CLAIM"));
        l.add("No. Polis / Policy No.    : " + s(c, "NO_POLIS") + "  Unit " + s(c, "NO_UNIT"));
        l.add("Tertanggung / Insured     : " + s(c, "NAMA_TERTANGGUNG"));
        l.add("Kendaraan / Vehicle       : " + s(c, "VEHICLE_MAKE") + " " + s(c, "VEHICLE_TYPE") + " (" + s(c, "NO_POLISI") + ")");
        l.add("Waktu kejadian / Loss     : " + s(c, "DATE_OF_LOSS") + " " + s(c, "TIME_OF_LOSS"));
        l.add("Lokasi / Location         : " + s(c, "ADDRESS"));
        l.add("Penyebab / Cause          : " + s(c, "CAUSE_CODE"));
        l.add("Kronologi / Chronology:");
        wrap(s(c, "CHRONOLOGY"), l);
        l.add("Panel rusak / Damaged panels: " + c.getAsJsonArray("DAMAGE"));
        l.add("Pengemudi / Driver: " + c.get("DATA_DRIVER"));
        l.add("Pelapor / Reporter: " + c.get("DATA_REPORTING"));
        l.add("Saksi / Witnesses: " + c.get("DATA_WITNESSES"));
        l.add("Pihak ketiga / Third parties: " + c.get("LIST_TPL"));
        l.add("Dokumen / Documents: " + c.getAsJsonArray("DOCUMENTS").size());
        l.add("");
        l.add("Status:");
        for (JsonElement e : c.getAsJsonArray("STATUS_HISTORY")) {
            l.add("  " + s(e.getAsJsonObject(), "DATE") + "  " + s(e.getAsJsonObject(), "STATUS_DESC_ID"));
        }
        return document(l, password);
    }

    static byte[] spk(JsonObject c, JsonObject workshop) {
        List<String> l = new ArrayList<>();
        l.add("SURAT PERINTAH KERJA (SPK)");
        l.add("");
        l.add("Kepada / To : " + s(workshop, "WORKSHOP_NAME"));
        l.add("              " + s(workshop, "WORKSHOP_ADDRESS"));
        l.add("No. Registrasi Klaim : " + s(c, "NO_REG_CLAIM"));
        l.add("No. Klaim            : " + s(c, "NO_CLAIM"));
        l.add("Kendaraan            : " + s(c, "VEHICLE_MAKE") + " " + s(c, "VEHICLE_TYPE") + " (" + s(c, "NO_POLISI") + ")");
        l.add("Panel                : " + c.getAsJsonArray("DAMAGE"));
        l.add("Nilai disetujui      : " + Simulations.idr(Long.parseLong(s(c, "ORIG_CY_AMOUNT"))));
        l.add("Tanggal              : " + Store.today());
        return document(l, "");
    }

    private static void wrap(String text, List<String> lines) {
        StringBuilder line = new StringBuilder("  ");
        for (String word : text.split("\\s+")) {
            if (line.length() + word.length() > 90) {
                lines.add(line.toString());
                line = new StringBuilder("  ");
            }
            line.append(word).append(' ');
        }
        lines.add(line.toString());
    }

    /** An A4 document of Helvetica lines (OpenPDF); with a non-empty password, opened only with it. */
    private static byte[] document(List<String> lines, String password) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4, 40, 40, 40, 40);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        if (password != null && !password.isEmpty()) {
            byte[] pw = password.getBytes(StandardCharsets.ISO_8859_1);
            writer.setEncryption(pw, pw, PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        Font font = FontFactory.getFont(FontFactory.HELVETICA, 10);
        for (String line : lines) {
            document.add(new Paragraph(line.isEmpty() ? " " : line, font));
        }
        document.close();
        return out.toByteArray();
    }
}
