/*
 * Stand-in for the IAIK toolkit's AlgorithmID, which no registry serves. The toolkit registers
 * an algorithm's OID and names this way; the JDK already knows the algorithms it is given
 * (sha1WithRSAEncryption, 1.2.840.113549.1.1.5), so the stand-in keeps nothing.
 */
package iaik.asn1.structures;

public class AlgorithmID {

    public AlgorithmID(String oid, String name, String implementationName) {
    }
}
