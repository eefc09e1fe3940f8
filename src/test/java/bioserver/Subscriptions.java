package bioserver;

/** Lets tests in other packages mark an organization paid on the server replacement (no app call does). */
public final class Subscriptions {

    private Subscriptions() {
    }

    public static void markPaid(BioCloudServer server, String orgId) {
        server.paidOrganizations.add(orgId);
    }
}
