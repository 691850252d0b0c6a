/*
 * Checks a server's certificate chain for the HTTPS connections that HttpExecutor builds. Every
 * certificate must be inside its validity period. A certificate whose subject's first name
 * component ends with one of the two listed domains marks the chain as belonging to the service.
 * Every other certificate has its SHA-256 fingerprint collected as lowercase hex. The chain is
 * accepted only if it contains such a service certificate and one collected fingerprint equals a
 * non-empty preset fingerprint.
 */
package com.lenovo.lps.reaper.sdk.net;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.util.ReaperLog;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.X509TrustManager;

public class CertPinTrustManager implements X509TrustManager {

	public final String primaryFingerprint;
	public final String secondaryFingerprint;
	public CertPinTrustManager(String primaryFingerprint, String secondaryFingerprint) {
		this.primaryFingerprint = primaryFingerprint;
		this.secondaryFingerprint = secondaryFingerprint;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		ArrayList<String> fpList = new ArrayList<String>();
		boolean isValidate = false;
		if (chain == null) {
			throw new CertificateException();
		}
		if (chain.length == 0) {
			throw new CertificateException();
		}
		for (X509Certificate c : chain) {
			// checkValidity runs outside the try, so one expired or not-yet-valid certificate
			// rejects the whole chain.
			c.checkValidity();
			// Any exception while reading or hashing this certificate is logged and skips only
			// this certificate, which then has no fingerprint in fpList.
			try {
				// Only the first comma-separated part of the subject name is compared, such as its
				// CN when that is listed first.
				String issuedBy = c.getSubjectDN().getName();
				if (!TextUtils.isEmpty(issuedBy)) {
					String[] splittedIssuedBy = issuedBy.split(",");
					if (splittedIssuedBy != null && splittedIssuedBy.length != 0) {
						if (splittedIssuedBy[0].endsWith("vendor.example") ||
								splittedIssuedBy[0].endsWith("appstore.example")) {
							// A certificate that matches a domain is not fingerprinted, so a
							// preset fingerprint must match some other certificate in the chain.
							isValidate = true;
						} else {
							// 其余证书计算SHA256指纹，用于与预置指纹比对
							MessageDigest md = MessageDigest.getInstance("SHA256");
							byte[] der = c.getEncoded();
							byte[] fp = md.digest(der);
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < fp.length; ++i) {
								// Pads each byte to two hex digits, so 0x0a becomes "0a" and the
								// whole fingerprint is 64 lowercase hex characters; preset
								// fingerprints must use that form.
								if ((fp[i] & 0xFF) < 0x10) {
									sb.append("0");
								}
								sb.append(Long.toString(fp[i] & 0xFF, 16));
							}
							fpList.add(sb.toString());
						}
					}
				}
			} catch (Exception e) {
				//忽略
				ReaperLog.debug(e.toString());
			}
		}
		// 必须匹配任一预置指纹，且证书链中包含服务域名的证书
		if (!(((!TextUtils.isEmpty(primaryFingerprint)) && fpList.contains(primaryFingerprint))
				|| ((!TextUtils.isEmpty(secondaryFingerprint)) && fpList.contains(secondaryFingerprint)))
				|| !isValidate) {
			throw new CertificateException("CERT_INVALID");
		}
		
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		ReaperLog.debug("X509Certificate");
		// Reports no accepted issuers.
		return new X509Certificate[0];
	}

}
