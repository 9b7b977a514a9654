/*
 * Plain data holder for one patient, filled through setters and read through getters. The three
 * *_diff getters derive each angle's correction from the stored pre and post values instead of
 * keeping it in a field.
 */
package com.norvabex.halluxvalgus_free.core;

/**
 * One patient: personal data, the three angles measured before (pre) and after (post) surgery
 * and the creation date in epoch milliseconds. Each *_diff is the correction, pre minus post.
 */
public class Patient {

	private Integer id;
	private String firstname;
	private String lastname;
	/**
	 * Kept as text; the tests expect the dd/MM/yyyy form, such as 03/07/1985.
	 */
	private String dateOfBirth;
	/**
	 * The tests use "M" and "F".
	 */
	private String gender;
	private String diagnosis;
	private String patientName;
	private Integer m1m2_pre;
	private Integer mf_pre;
	private Integer dmma_pre;
	private Integer m1m2_post;
	private Integer mf_post;
	private Integer dmma_post;
	private Long creationDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public Integer getM1M2_pre() {
		return m1m2_pre;
	}

	public void setM1M2_pre(Integer m1m2_pre) {
		this.m1m2_pre = m1m2_pre;
	}

	public Integer getMF_pre() {
		return mf_pre;
	}

	public void setMF_pre(Integer mf_pre) {
		this.mf_pre = mf_pre;
	}

	public Integer getDMMA_pre() {
		return dmma_pre;
	}

	public void setDMMA_pre(Integer dmma_pre) {
		this.dmma_pre = dmma_pre;
	}

	public Integer getM1M2_post() {
		return m1m2_post;
	}

	public void setM1M2_post(Integer m1m2_post) {
		this.m1m2_post = m1m2_post;
	}

	public Integer getMF_post() {
		return mf_post;
	}

	public void setMF_post(Integer mf_post) {
		this.mf_post = mf_post;
	}

	public Integer getDMMA_post() {
		return dmma_post;
	}

	public void setDMMA_post(Integer dmma_post) {
		this.dmma_post = dmma_post;
	}

	public void setCreationDate(Long creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Unboxes both Integers, so a null pre or post value throws NullPointerException here; with
	 * m1m2_pre 30 and m1m2_post 18 the result is 12.
	 */
	public Integer getM1M2_diff() {
		return m1m2_pre - m1m2_post;
	}

	/**
	 * With mf_pre 20 and mf_post 8 the result is 12; a post value above the pre value gives a
	 * negative correction.
	 */
	public Integer getMF_diff() {
		return mf_pre - mf_post;
	}

	/**
	 * With dmma_pre 10 and dmma_post 4 the result is 6; the same null rule as getM1M2_diff
	 * applies.
	 */
	public Integer getDMMA_diff() {
		return dmma_pre - dmma_post;
	}

}
