package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import static stubs.server.Store.s;

/** Small one-page text PDFs made from a record (policy schedule, claim form, SPK); optionally opened only with a password (RC4 40-bit). */
final class Pdf {

    private static final byte[] PAD = {
            (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
            (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
            (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
            (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};

    private Pdf() {
    }

    static byte[] schedule(JsonObject policy, JsonObject unit, String password) {
        List<String> l = new ArrayList<>();
        l.add("IKHTISAR POLIS / POLICY SCHEDULE");
        l.add("");
        l.add("No. Polis / Policy No.   : " + s(policy, "NO_POLIS"));
        l.add("Tertanggung / Insured    : " + s(policy, "NAMA_TERTANGGUNG"));
        l.add("Alamat / Address         : " + s(policy, "ADDRESS"));
        l.add("Periode / Period         : " + s(policy, "EFFECTIVE_DATE") + " - " + s(policy, "EXPIRED_DATE"));
        l.add("Kelas / Class            : " + s(policy, "POLIS_CATEGORY_DESC"));
        l.add("");
        l.add("Unit " + s(unit, "NO_UNIT"));
        for (String k : unit.keySet()) {
            if (!k.equals("SUM_INSURED") && !k.equals("NO_UNIT") && unit.get(k).isJsonPrimitive() && !s(unit, k).isEmpty()) {
                l.add("  " + k + ": " + s(unit, k));
            }
        }
        l.add("");
        l.add("Nilai Pertanggungan / Sum Insured");
        if (unit.get("SUM_INSURED") != null) {
            for (JsonElement e : unit.getAsJsonArray("SUM_INSURED")) {
                JsonObject si = e.getAsJsonObject();
                l.add("  Tahun/Year " + s(si, "POLICY_YEAR") + "  " + s(si, "UW_COVERAGE_DESCRIPTION") + "  "
                        + Simulations.idr(Long.parseLong(s(si, "AMOUNT"))));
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

    /** A PDF 1.4 page of Helvetica lines; with a non-empty password, encrypted with the standard security handler (R2). */
    private static byte[] document(List<String> lines, String password) {
        StringBuilder content = new StringBuilder("BT /F1 10 Tf 40 800 Td 13 TL\n");
        for (String line : lines.subList(0, Math.min(58, lines.size()))) {
            content.append('(').append(escape(line)).append(") '\n");
        }
        content.append("ET\n");
        byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
        byte[] id = md5(String.valueOf(System.nanoTime()).getBytes(StandardCharsets.ISO_8859_1));
        boolean secured = password != null && !password.isEmpty();
        byte[] key = null;
        byte[] owner = null;
        byte[] user = null;
        int permissions = -4;
        if (secured) {
            byte[] pw = pad(password);
            owner = rc4(java.util.Arrays.copyOf(md5(pw), 5), pw);
            ByteArrayOutputStream k = new ByteArrayOutputStream();
            k.writeBytes(pw);
            k.writeBytes(owner);
            k.writeBytes(new byte[]{(byte) permissions, (byte) (permissions >> 8), (byte) (permissions >> 16), (byte) (permissions >> 24)});
            k.writeBytes(id);
            key = java.util.Arrays.copyOf(md5(k.toByteArray()), 5);
            user = rc4(key, PAD);
            byte[] objectKey = new byte[10];
            System.arraycopy(key, 0, objectKey, 0, 5);
            objectKey[5] = 4;
            stream = rc4(java.util.Arrays.copyOf(md5(objectKey), 10), stream);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        offsets.add(out.size());
        write(out, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets.add(out.size());
        write(out, "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n");
        offsets.add(out.size());
        write(out, "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >> endobj\n");
        offsets.add(out.size());
        write(out, "4 0 obj << /Length " + stream.length + " >> stream\n");
        out.writeBytes(stream);
        write(out, "\nendstream endobj\n");
        offsets.add(out.size());
        write(out, "5 0 obj << /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >> endobj\n");
        if (secured) {
            offsets.add(out.size());
            write(out, "6 0 obj << /Filter /Standard /V 1 /R 2 /O <" + hex(owner) + "> /U <" + hex(user) + "> /P " + permissions + " >> endobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) {
            write(out, String.format("%010d 00000 n \n", o));
        }
        write(out, "trailer << /Size " + (offsets.size() + 1) + " /Root 1 0 R" + (secured ? " /Encrypt 6 0 R" : "")
                + " /ID [<" + hex(id) + "> <" + hex(id) + ">] >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static String escape(String text) {
        StringBuilder b = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') {
                b.append('\\');
            }
            b.append(ch < 256 ? ch : '?');
        }
        return b.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] pad(String password) {
        byte[] p = password.getBytes(StandardCharsets.ISO_8859_1);
        byte[] padded = new byte[32];
        int n = Math.min(32, p.length);
        System.arraycopy(p, 0, padded, 0, n);
        System.arraycopy(PAD, 0, padded, n, 32 - n);
        return padded;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    private static String hex(byte[] data) {
        StringBuilder b = new StringBuilder();
        for (byte x : data) {
            b.append(String.format("%02X", x & 0xff));
        }
        return b.toString();
    }
}
