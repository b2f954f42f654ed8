/*
 * Holds the distinguished-name fields of one certificate party: common name, organization, unit,
 * locality, state, country and e-mail. The public constructor takes these values directly. The
 * package-private constructor parses a Principal's name with a JNDI CompoundName split on commas,
 * then picks out each field by its lowercase "key=" prefix. Any field whose component is missing
 * stays null. toString writes the fields back in a fixed CN, O, OU, L, ST, C, EMAILADDRESS order.
 */
package com.obmenix.isxc.ssl;

import java.security.Principal;
import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;
import javax.net.ssl.SSLException;

public class SSLConfig {

    private final String commonName;
    private final String organization;
    private final String organizationalUnit;
    private final String locality;
    private final String state;
    private final String country;
    private final String email;

    /**
     * The preferred constructor allows for each of the arguments to be supplied manually.
     *
     * @param commonName         the common name
     * @param organization       the organization
     * @param organizationalUnit the organization unit
     * @param locality           the organization locality
     * @param state              the organization state, or province
     * @param country            the country
     * @param email              the email address
     */
    public SSLConfig(final String commonName,
                     final String organization,
                     final String organizationalUnit,
                     final String locality,
                     final String state,
                     final String country,
                     final String email) {
        super();
        this.commonName = commonName;
        this.organization = organization;
        this.organizationalUnit = organizationalUnit;
        this.locality = locality;
        this.state = state;
        this.country = country;
        this.email = email;
    }

    /**
     * The constructor for a certificate
     *
     * @param principal the Certificate, Issuer, or Subject
     * @throws SSLException if the string cannot be parsed
     */
    SSLConfig(final Principal principal) throws SSLException {
        // The name is read left to right with ',' between components and '=' between type and
        // value. Double quotes are set as the quote characters, so a quoted value may contain a
        // comma. Blanks are trimmed and case is ignored.
        Properties env = new Properties();
        env.setProperty("jndi.syntax.beginquote", "\"");
        env.setProperty("jndi.syntax.endquote", "\"");
        env.setProperty("jndi.syntax.direction", "left_to_right");
        env.setProperty("jndi.syntax.separator", ",");
        env.setProperty("jndi.syntax.separator.ava", ",");
        env.setProperty("jndi.syntax.separator.typeval", "=");
        env.setProperty("jndi.syntax.trimblanks", "true");
        env.setProperty("jndi.syntax.ignorecase", "true");
        try {
            // A malformed name raises InvalidNameException, which is rethrown below as
            // SSLException. A null principal throws NullPointerException instead.
            CompoundName compoundName = new CompoundName(principal.getName(), env);

            // the e-mail may be given as either e or emailaddress, so try both
            String emailTemp = getNameComponent(compoundName, "e=");
            // If neither e-mail key is present, email stays null.
            if (emailTemp == null) {
                emailTemp = getNameComponent(compoundName, "emailaddress=");
            }

            // Each key includes '=', so prefixes can't collide. For example, "c=" does not match
            // "cn=www" and "o=" does not match "ou=dev".
            this.commonName = getNameComponent(compoundName, "cn=");
            this.organization = getNameComponent(compoundName, "o=");
            this.organizationalUnit = getNameComponent(compoundName, "ou=");
            this.locality = getNameComponent(compoundName, "l=");
            this.state = getNameComponent(compoundName, "st=");
            this.country = getNameComponent(compoundName, "c=");
            this.email = emailTemp;

        } catch (InvalidNameException e) {
            throw new SSLException(e);
        }
    }

    /**
     * @return the common name
     */
    public String getCommonName() {
        return commonName;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @return the e-mail address
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the organization locality
     */
    public String getLocality() {
        return locality;
    }

    /**
     * @return the organization
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * @return the organization unit
     */
    public String getOrganizationalUnit() {
        return organizationalUnit;
    }

    /**
     * @return the state or province
     */
    public String getState() {
        return state;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // Every field is written even when null, in which case it appears as "null".
        StringBuilder builder = new StringBuilder();
        builder.append("CN=");
        builder.append(commonName);
        builder.append(", ");
      /*
       * Relative Distinguished Names are specified as a set of Attribute Value Assertions (AVAs)
       * e.g. CN=www,OU=world,O="acme, ltd.",L=us
       * The above RDN set has 4 AVAs (CN, OU, O, L) where the O AVA's value contains a comma
       */
        builder.append("O=");
        builder.append(organization);
        builder.append(", ");
        builder.append("OU=");
        builder.append(organizationalUnit);
        builder.append(", ");
        builder.append("L=");
        builder.append(locality);
        builder.append(", ");
        builder.append("ST=");
        builder.append(state);
        builder.append(", ");
        builder.append("C=");
        builder.append(country);
        builder.append(", ");
        builder.append("EMAILADDRESS=");
        builder.append(email);
        return builder.toString();
    }


    /**
     * Returns the value of the first component whose trimmed, lowercased text starts with key. For
     * example, " CN=Example" with key "cn=" yields "Example". A component with nothing after '='
     * is skipped and the search continues. With no match, or with a null compoundName, the result
     * is null.
     */
    private String getNameComponent(CompoundName compoundName, final String key) {
        String retVal = null;
        if (compoundName != null) {
            for (int i = 0; i < compoundName.size(); i++) {
                String comp = compoundName.get(i);
                if (comp.trim().toLowerCase().startsWith(key)) {
                    int index = comp.indexOf('=');
                    // Requiring at least one character after '=' keeps stripQuotes from being
                    // given an empty string, where charAt(0) would throw.
                    if (index != -1 && index < comp.length() - 1) {
                        retVal = stripQuotes(comp.substring(index + 1));
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    private String stripQuotes(final String str) {
        String retVal = str;
        int len = retVal.length();
        // remove the begin and end quotes
        if (retVal.charAt(0) == '\"' && retVal.charAt(len - 1) == '\"') {
            retVal = retVal.substring(1, len - 1);
        }
        return retVal;
    }

}
