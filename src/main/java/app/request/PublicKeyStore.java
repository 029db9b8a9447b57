/*
 * Keeps a key string, choosing between a newly supplied key, one persisted in SharedPreferences,
 * and a built-in default. loadKey first passes its input through RsaUtils.decrypt with an embedded
 * key string. Both loadKey and loadDefaultKey then go through saveKey, which picks a candidate,
 * persists only a newly supplied one, and falls back to the built-in default when RsaUtils cannot
 * create a key from the candidate.
 */
package app.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.crypto.RsaUtils;

public class PublicKeyStore {

	private String publicKey =
		"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9oNZHDXyGxNNfBhfk/+WAtjVE\n"
			+ "T1sLWQraDBLHd0821Ow4yp6p+zvHB6yXSUEt2/lLVW7Q0/RVHuxnwtg6cKYdDInq\n"
			+ "MznSLIKjXPkd6Dfft8nz8vkOdSUlzQtE3T4dvaagbH76lBGB2wuLNOV0D2UcUyvR\n"
			+ "u2puKtYjgDNm/O0apQIDAQAB";

	/**
	 * Choice order: a non-empty argument wins and is written with commit(); otherwise a stored key
	 * is used if present; otherwise the default. loadDefaultKey passes an empty argument, so it
	 * reuses a previously stored key.
	 */
	private void saveKey(Context context, String publicKey) {
		// Locking on this keeps the choose-and-validate sequence whole against concurrent saveKey
		// calls on the same instance.
		synchronized (this) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"qihoo360_accounts_httprsapubkey", Context.MODE_MULTI_PROCESS);
			String savedPublicKey = sharedPreferences
					.getString("key", "");
			if (!TextUtils.isEmpty(publicKey)) {
				this.publicKey = publicKey;
				// save public key
				sharedPreferences
						.edit()
						.putString("key", this.publicKey)
						.commit();
			} else if (TextUtils.isEmpty(savedPublicKey)) {
				// use default public key
				this.publicKey = 
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9oNZHDXyGxNNfBhfk/+WAtjVE\n"
						+ "T1sLWQraDBLHd0821Ow4yp6p+zvHB6yXSUEt2/lLVW7Q0/RVHuxnwtg6cKYdDInq\n"
						+ "MznSLIKjXPkd6Dfft8nz8vkOdSUlzQtE3T4dvaagbH76lBGB2wuLNOV0D2UcUyvR\n"
						+ "u2puKtYjgDNm/O0apQIDAQAB";;
			} else {
				// load saved public key
				this.publicKey = savedPublicKey;
			}
			
			// Check public key validate or not
			try {
				// Used only as a check; a rejected candidate is replaced by the default in memory,
				// while the stored preference value is left as it was.
				RsaUtils.createPublicKey("RSA", this.publicKey);
			} catch (Exception e) {
				// load local public key
				this.publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9oNZHDXyGxNNfBhfk/+WAtjVE\n"
									+ "T1sLWQraDBLHd0821Ow4yp6p+zvHB6yXSUEt2/lLVW7Q0/RVHuxnwtg6cKYdDInq\n"
									+ "MznSLIKjXPkd6Dfft8nz8vkOdSUlzQtE3T4dvaagbH76lBGB2wuLNOV0D2UcUyvR\n"
									+ "u2puKtYjgDNm/O0apQIDAQAB";
			}
		}
	}

	/**
	 * Returns the built-in default until loadKey or loadDefaultKey has run.
	 */
	public String getPublicKey() {
		return publicKey;
	}

	public void loadDefaultKey(Context context) {
		saveKey(context, "");
	}

	public void loadKey(Context context, String encryptedPublicKey) {
		String privateKey = 
				"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDiKuGw2IE5j4YwRw4RiISWwM1K\n"
				+ "eRCl8aGI92Hm7/pVhUPx0gulQ1GO6BjYT7RWRJ49heTDVQoU26pjGvVOWxTNc7GO\n"
				+ "sf/g62hOUrPEWo7skr39/iaWq67SaTRgvJWMnHuFVkdSen3w7vEmS6vogoc1cVbX\n"
				+ "9z38vY0sF2bERTUovQIDAQAB";
		String publicKey = RsaUtils.decrypt(encryptedPublicKey, privateKey);
		saveKey(context, publicKey);
	}
}
