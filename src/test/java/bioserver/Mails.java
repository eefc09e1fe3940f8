package bioserver;

/** Reads, for tests in other packages, what the server replacement "mailed" to an address. */
public final class Mails {

    private Mails() {
    }

    /** The last mail's text after the given prefix, e.g. the token or temporary password. */
    public static String lastMail(BioCloudServer server, String email, String prefix) {
        String mail = server.lastMail.get(email);
        return mail == null || !mail.startsWith(prefix) ? null : mail.substring(prefix.length());
    }
}
