package siemens.DirXjdiscover.api.ldap.beans;

/**
 * Bean for LDAP certificate attributes. Only its texts are used here: the package bundle holds the
 * description of the certificate file filter ({@code JnbLdapCertificate.chooser.FileFilter}).
 */
public final class JnbLdapCertificate {

    private JnbLdapCertificate() {
    }
}
