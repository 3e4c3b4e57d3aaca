/*
 * Checks a TLS peer's hostname against the subject alternative names of its leaf certificate.
 * verify takes the first peer certificate, then verifyHostname chooses an IP check or a DNS check
 * using InetAddresses.isNumericAddress. IP names must equal the hostname, ignoring case. DNS names
 * go through matchesHostPattern, which allows at most one leading wildcard label. The class keeps
 * no state and is used through its single shared instance. Any failure returns false, and the
 * certificate's subject common name is never consulted.
 */
package melveno;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class HostnameChecker implements HostnameVerifier {
    public static final HostnameChecker instance = new HostnameChecker();

    /**
     * IP entries come first, then DNS entries; if the names cannot be parsed, both lists are
     * empty.
     */
    public static List<String> getHostNames(X509Certificate certificate) {
        List<String> ipAddresses = getAltNamesOfType(certificate, 7);
        List<String> dnsNames = getAltNamesOfType(certificate, 2);
        List<String> result = new ArrayList(ipAddresses.size() + dnsNames.size());
        result.addAll(ipAddresses);
        result.addAll(dnsNames);
        return result;
    }

    // Subject alternative name types: 2 = DNS name, 7 = IP address.
    private static List<String> getAltNamesOfType(X509Certificate certificate, int type) {
        List<String> result = new ArrayList();

        Collection altNames;
        try {
            altNames = certificate.getSubjectAlternativeNames();
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }

        if (altNames == null) {
            return Collections.emptyList();
        } else {
            Iterator iterator = altNames.iterator();

            // The nested loops skip null entries, entries with fewer than two elements and entries
            // with a null type, then keep the value of each entry whose type matches.
            while(true) {
                Integer entryType;
                List entry;
                do {
                    do {
                        do {
                            if (!iterator.hasNext()) {
                                return result;
                            }

                            entry = (List)iterator.next();
                        } while(entry == null);
                    } while(entry.size() < 2);

                    entryType = (Integer)entry.get(0);
                } while(entryType == null);

                if (entryType == type) {
                    String name = (String)entry.get(1);
                    if (name != null) {
                        result.add(name);
                    }
                }
            }
        }
    }

    private boolean verifyDnsNames(String hostname, X509Certificate certificate) {
        // The hostname is lowercased once here; matchesHostPattern lowercases each pattern itself.
        hostname = hostname.toLowerCase(Locale.US);
        Iterator iterator = getAltNamesOfType(certificate, 2).iterator();

        String altName;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            altName = (String)iterator.next();
        } while(!this.matchesHostPattern(hostname, altName));

        return true;
    }

    private boolean verifyIpAddress(String str, X509Certificate certificate) {
        List ipAddresses = getAltNamesOfType(certificate, 7);
        int size = ipAddresses.size();

        for(int i = 0; i < size; ++i) {
            // This is a plain string comparison, so "::1" does not match "0:0:0:0:0:0:0:1";
            // ignoring case only covers hex letters.
            if (str.equalsIgnoreCase((String) ipAddresses.get(i))) {
                return true;
            }
        }

        return false;
    }

    public boolean verifyHostname(String hostname, X509Certificate certificate) {
        return android.net.InetAddresses.isNumericAddress(hostname) ? this.verifyIpAddress(hostname, certificate) : this.verifyDnsNames(hostname, certificate);
    }

    public boolean matchesHostPattern(String hostname, String pattern) {
        // A null or empty hostname or pattern, one with a leading dot or one ending in two dots,
        // never matches.
        if (hostname != null && hostname.length() != 0 && !hostname.startsWith(".") && !hostname.endsWith("..")) {
            if (pattern != null && pattern.length() != 0 && !pattern.startsWith(".") && !pattern.endsWith("..")) {
                // Both sides get a trailing dot, so "example.com" and "example.com." compare
                // equal.
                if (!hostname.endsWith(".")) {
                    hostname = hostname + '.';
                }

                if (!pattern.endsWith(".")) {
                    pattern = pattern + '.';
                }

                pattern = pattern.toLowerCase(Locale.US);
                if (!pattern.contains("*")) {
                    return hostname.equals(pattern);
                } else {
                    // 42 is '*', so a wildcard is accepted only as a leading "*." with no second
                    // '*'; a pattern such as "a*.example.com" is rejected.
                    if (pattern.startsWith("*.") && pattern.indexOf(42, 1) == -1) {
                        if (hostname.length() < pattern.length()) {
                            return false;
                        }

                        // A bare "*" becomes "*." after normalization and matches nothing.
                        if ("*.".equals(pattern)) {
                            return false;
                        }

                        // Removing the '*' leaves ".example.com.", which the hostname must end
                        // with.
                        pattern = pattern.substring(1);
                        if (!hostname.endsWith(pattern)) {
                            return false;
                        }
                    } else {
                        return false;
                    }

                    int prefixLength = hostname.length() - pattern.length();
                    // 46 is '.', so the wildcard covers exactly one label. For "a.example.com."
                    // the prefix "a" has no dot and matches, while for "a.b.example.com." the
                    // prefix "a.b" has a dot and fails.
                    if (prefixLength > 0 && hostname.lastIndexOf(46, prefixLength - 1) != -1) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean verify(String str, SSLSession session) {
        try {
            // Index 0 is the peer's own certificate; the chain follows it.
            X509Certificate certificate = (X509Certificate)session.getPeerCertificates()[0];
            return this.verifyHostname(str, certificate);
        } catch (SSLException e) {
            return false;
        }
    }

    private HostnameChecker() {}
}
