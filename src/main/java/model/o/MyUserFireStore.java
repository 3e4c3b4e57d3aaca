/*
 * Profile record for Cloud Firestore, with private profile fields behind short accessors and
 * public fields such as isV, num, pet, pt, uat, rpc and pgid. toValidMap returns a map only when
 * uat is a permanent auth type and returns an empty map otherwise. generateMap always writes name,
 * photoUrl, authType and countryCode. It adds the remaining values only when they pass their
 * checks.
 */
package model.o;

import com.google.firebase.firestore.Exclude;

import java.util.HashMap;
import java.util.Map;

public class MyUserFireStore {
	private String photoUrl;
	private String countryCode;
	private String name;
	private String email;
	private String provider;
	private String fbId;

	/**
	 * Public fields are read and written directly; generateMap writes isV only when it is true,
	 * and pet and pt only when they are nonzero.
	 */
	public boolean isV;

	public int st = 0;
	public String num = "";
	public long pet;
	public long pt;

	// Auth types 0, 1 and 2 count as permanent
	public int uat =
			-1;

	/**
	 * rpc enters the map only when it is above 0, and pgid only when it is non-null and non-empty.
	 */
	public int rpc;

	public String pgid;

	/**
	 * Defaults include the photo "dp_icon.png" and the name "Chess King". With uat at -1,
	 * toValidMap returns an empty map until uat is set.
	 */
	public MyUserFireStore() {
		photoUrl = "dp_icon.png";
		countryCode = "";
		name = "Chess King";
		email = "";
		provider = "";
		fbId = "";
		uat = -1;
		st = 0;
		num = "";
	}

	/**
	 * Stores email and fbId as given, including null, and resets uat to -1 here as well.
	 */
	public MyUserFireStore(String name,
												 String photoUrl,
												 String email,
												 String countryCode,
												 String provider,
												 String fbId) {
		this.photoUrl = photoUrl;
		this.countryCode = countryCode;
		this.name = name;
		this.email = email;
		this.provider = provider;
		uat = -1;
		st = 0;
		num = "";
		this.fbId = fbId;
	}

	public String getC() {
		return countryCode;
	}

	public String getE() {
		return email;
	}

	public String getFi() {
		return fbId;
	}

	public String getN() {
		return name;
	}

	public String getP() {
		return photoUrl;
	}

	public String getPro() {
		return provider;
	}

	/**
	 * The caller passes the auth type that is stored under authType. name and photoUrl are written
	 * without the isValidName and isValidPhoto checks.
	 */
	private Map<String, Object> generateMap(int authType) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", name);
		map.put("photoUrl", photoUrl);
		map.put("authType", authType);
		map.put("countryCode", countryCode);
		if (isValidEmail()) {
			map.put("email", email);
		}
		if (pet != 0) {
			map.put("purchaseEndTime", pet);
		}

		if (pt != 0) {
			map.put("purchaseTime", pt);
		}

		if (isV) {
			map.put("isVerified", isV);
		}
		// isValidText rejects null, "" and the literal text "null", so none of these reaches the
		// map.
		if (isValidText(fbId)) {
			map.put("fbId", fbId);
		}
		if (isValidText(num)) {
			map.put("phoneNumber", num);
		}

		if (pgid != null && !pgid.isEmpty()) {
			map.put("pgid", pgid);
		}
		if (rpc > 0) {
			map.put("rpc", rpc);
		}
		return map;
	}

	public boolean isPermanentAuth() {
		return uat == 0 || uat == 1 || uat == 2;
	}

	public boolean isValidEmail() {
		return email != null && email.matches("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$");
	}

	public boolean isValidName() {
		// For example, "Guest42", "" and the string "null" are all rejected.
		return name != null && !name.isEmpty() && !name.startsWith("Guest") && !"null".equals(name);
	}

	public boolean isValidPhoto() {
		// Rejects the default "dp_icon.png" because it starts with "dp".
		return photoUrl != null && !photoUrl.isEmpty() && !photoUrl.startsWith("dp") && !"null".equals(photoUrl);
	}

	public boolean isValidText(String text) {
		return text != null && !text.isEmpty() && !"null".equals(text);
	}

	public void setC(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setE(String email) {
		this.email = email;
	}

	public void setFi(String fbId) {
		this.fbId = fbId;
	}

	public void setN(String name) {
		this.name = name;
	}

	public void setP(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setPro(String provider) {
		this.provider = provider;
	}

	/**
	 * With uat 1 the result holds authType 1 plus the fields that pass their checks; with uat -1
	 * or 3 it is empty.
	 */
	public Map<String, Object> toValidMap() {
		Map<String, Object> map = new HashMap<>();
		if (isPermanentAuth()) {
			return generateMap(uat);
		} else {
			return map;
		}
	}

	@Exclude
	@Override
	public String toString() {
		return "MyUserFireStore{" +
				"p='" + photoUrl + '\'' +
				", c='" + countryCode + '\'' +
				", n='" + name + '\'' +
				", e='" + email + '\'' +
				", pro='" + provider + '\'' +
				", fi='" + fbId + '\'' +
				", isV=" + isV +
				", st=" + st +
				", num='" + num + '\'' +
				", pet=" + pet +
				", pt=" + pt +
				", uat=" + uat +
				'}';
	}
}
