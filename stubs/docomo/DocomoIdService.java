// Stand-in for the Docomo ID sign-in service (Docomo can't be had here): every sign-in succeeds for
// the account of the e-mail in the system property "stubs.docomo.email" (default
// docomo.user@example.com), with an access and a refresh token it makes.
package docomo;

import java.util.UUID;

public class DocomoIdService {

    /** One signed-in account: [user id, e-mail, access token, refresh token]. */
    public static String[] signIn() {
        String email = System.getProperty("stubs.docomo.email", "docomo.user@example.com");
        String userId = "docomo-" + (email.hashCode() & 0x7fffffff);
        return new String[]{userId, email, "standin-docomo-" + UUID.randomUUID(), "standin-docomo-refresh-" + UUID.randomUUID()};
    }
}
