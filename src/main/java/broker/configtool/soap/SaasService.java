/*
 * State of the SaaS session shared by the SOAP handlers: when a fresh session token last came back.
 */
package broker.configtool.soap;

import java.util.Date;

public class SaasService {
    /** Stamped by Handler1 each time a reply carries a token; null until the first one. */
    public static volatile Date LastFreshTokenTime;
}
