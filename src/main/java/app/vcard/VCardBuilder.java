/*
 * Collects eight optional card fields through setters and writes them out in one pass of build(),
 * in a fixed order: name, title, company, the two phones, email, website, address. Each field
 * becomes one CRLF-terminated line between BEGIN and END. line() and the address branch skip blank
 * values, and escape() prepares every value that is written.
 */
package app.vcard;

/**
 * Builds the vCard 3.0 text of a business card. Fields left unset (null or blank) are left out;
 * commas, semicolons, backslashes and line breaks in values are escaped as vCard requires.
 */
public class VCardBuilder {
    private String name;
    private String title;
    private String company;
    private String email;
    private String phone;
    private String phoneTwo;
    private String website;
    private String address;

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneTwo(String phoneTwo) {
        this.phoneTwo = phoneTwo;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String build() {
        // The header and footer are always written, so a builder with nothing set still yields a
        // card holding just BEGIN, VERSION and END.
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        if (!isBlank(name)) {
            // The whole name, unsplit, fills both N and FN, so "Ann Lee" gives N:Ann Lee and
            // FN:Ann Lee.
            sb.append("N:").append(escape(name)).append("\r\n");
            sb.append("FN:").append(escape(name)).append("\r\n");
        }
        line(sb, "TITLE", title);
        line(sb, "ORG", company);
        line(sb, "TEL;TYPE=WORK,VOICE", phone);
        line(sb, "TEL;TYPE=CELL", phoneTwo);
        line(sb, "EMAIL;TYPE=INTERNET", email);
        line(sb, "URL", website);
        if (!isBlank(address)) {
            // The address fills the street component of ADR, with two empty components before it
            // and four after it to keep the seven-part order: "Main St 5" becomes
            // ADR;TYPE=WORK:;;Main St 5;;;;.
            sb.append("ADR;TYPE=WORK:;;").append(escape(address)).append(";;;;\r\n");
        }
        return sb.append("END:VCARD\r\n").toString();
    }

    private static void line(StringBuilder sb, String key, String value) {
        if (!isBlank(value)) {
            sb.append(key).append(':').append(escape(value)).append("\r\n");
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String escape(String value) {
        // Backslashes are doubled first so the ones added for commas and semicolons aren't doubled
        // again, and CRLF is replaced before a lone LF so one Windows break becomes one \n, not
        // two. For example, " a,b\r\nc " becomes a\,b\nc.
        return value.trim().replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
