/*
 * Computes a fingerprint of an APK's signer by opening it as a verifying JAR, collecting the
 * certificates of one manifest-listed entry and hashing their public keys. getCertHash handles the
 * result and all errors, while getJarCerts does the reading; any failure, including a signature
 * check that fails while reading, ends as a null hash instead of an exception.
 */
package com.alrolix.market.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

public class ApkInspector {

    public static String HASH_ALGO = "SHA-512";

    /**
     * Each public key's encoding is hashed with HASH_ALGO, the hash strings are joined in
     * certificate order and the joined string is hashed again, so two signers give
     * hash(hash(k1)+hash(k2)) and a different order gives a different result.
     */
    public static String getCertHash(String filePath) {

        String retHash = null;
        try (ZipFile jar = new ZipFile(filePath)) {
            String jarFileName = jar.getName();
            List<Certificate> certList = getJarCerts(jarFileName);
            StringBuffer root_hash = new StringBuffer();
            int cert_num = 0;
            // A count other than one is only logged; hashing still goes on over every certificate
            // in the list.
            if (certList.size() != 1) {//一个应用只能有一个签名公钥
                String line = "Certificate: " + certList.size();
                Log.d(ApkInspector.class.getSimpleName(),line);
            }
            for (Certificate cert : certList) {
                cert_num++;
                String public_key = Hash.getHash(cert.getPublicKey().getEncoded(),
                        HASH_ALGO);
                root_hash.append(public_key);
            }
            if (cert_num == 0) {
                return null;
            }
            retHash = Hash.getHash(root_hash.toString(), HASH_ALGO);
        } catch (IOException e1) {
            retHash = null;
            System.err.println("Read file error");
        } catch (NoSuchAlgorithmException e2) {
            retHash = null;
            System.err.println("Hash algorithm not supported");
        } catch (Exception e3) {
            retHash = null;
        }
        return retHash;
    }

    private static List<Certificate> getJarCerts(String apkFileName) throws IOException {
        // A verifying JarFile checks digests and attaches signers only as an entry's stream is
        // read to its end, so all entries are drained before the second pass asks for
        // certificates.
        try (JarFile jf = new JarFile(apkFileName, true)) {
            byte[] readBuffer = new byte[8192];
            Enumeration<?> e = jf.entries();
            Vector<JarEntry> toread = new Vector<JarEntry>();
            while (e.hasMoreElements()) {
                JarEntry entry = (JarEntry) e.nextElement();
                toread.addElement(entry);
                try (InputStream is = jf.getInputStream(entry)) {
                    while (is.read(readBuffer, 0, readBuffer.length) != -1) {
                        // we just read. this will throw a SecurityException if
                        // a signature/digest check fails.
                    }
                }
            }
            e = toread.elements();
            List<Certificate> certs = new ArrayList<Certificate>();
            while (e.hasMoreElements()) {
                JarEntry entry = (JarEntry) e.nextElement();
                if (jf.getManifest() != null
                        && jf.getManifest().getEntries().containsKey(entry.getName())) {
                    Certificate[] entryCerts = entry.getCertificates();
                    for (Certificate cert : entryCerts) {
                        certs.add(cert);
                    }
                    // Stops at the first entry named in the manifest, so only that entry's signers
                    // are returned.
                    break;
                }
            }
            return certs;
        }
    }
}
