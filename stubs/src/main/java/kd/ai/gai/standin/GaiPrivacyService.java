/* Stand-in for the AI platform's privacy business service: two agreements kept in memory, no platform behind it. */
package kd.ai.gai.standin;

public class GaiPrivacyService {
    /** Unsigned until the example or a test signs them. */
    public boolean tenantAgreed;
    public boolean userAgreed;

    public boolean isTenantAgree() {
        return tenantAgreed;
    }

    public boolean isUserAgree() {
        return userAgreed;
    }
}
