/*
 * Holds one weather record as 37 String fields, each starting as an empty string, with one getter
 * and one setter per field and a toString that prints them all. Nothing is computed or checked
 * here: setters store whatever value is passed, null included, and getters hand back whatever was
 * last stored. The fields are four c-prefixed values, 27 fa-to-fi values in three groups of nine,
 * f0_date, and five l-prefixed values. Callers fill an instance through the setters in any order,
 * since no field depends on another.
 */
package com.alralin.hg_weather.model;

public class Weather_Info {
	/**
	 * Every field defaults to "" so a getter on a fresh object returns an empty string, not null,
	 * until a setter stores something else.
	 */
	private String c1_Id = "";
	private String c3_City = "";
	private String c7_Province = "";
	private String c9_Country = "";
	/**
	 * Nine fields, fa through fi, share suffix 1; the same nine letters repeat with suffix 2 and
	 * then suffix 3 below, giving 27 fields in three groups of nine.
	 */
	private String fa1_weaather = "";
	private String fb1_weaather = "";
	private String fc1_weaather = "";
	private String fd1_weaather = "";
	private String fe1_weaather = "";
	private String ff1_weaather = "";
	private String fg1_weaather = "";
	private String fh1_weaather = "";
	private String fi1_weaather = "";
	private String fa2_weaather = "";
	private String fb2_weaather = "";
	private String fc2_weaather = "";
	private String fd2_weaather = "";
	private String fe2_weaather = "";
	private String ff2_weaather = "";
	private String fg2_weaather = "";
	private String fh2_weaather = "";
	private String fi2_weaather = "";
	private String fa3_weaather = "";
	private String fb3_weaather = "";
	private String fc3_weaather = "";
	private String fd3_weaather = "";
	private String fe3_weaather = "";
	private String ff3_weaather = "";
	private String fg3_weaather = "";
	private String fh3_weaather = "";
	private String fi3_weaather = "";
	/**
	 * f0_date and l7_date are separate fields; setting one leaves the other unchanged.
	 */
	private String f0_date = "";
	/**
	 * The l-prefixed values are kept as text like every other field, so no number parsing or range
	 * check happens in this class.
	 */
	private String l1_temp = "";
	private String l2_humi = "";
	private String l3_windlevel = "";
	private String l4_windname = "";
	private String l7_date = "";

	/**
	 * Getters return the stored String reference; since String is immutable, a caller cannot alter
	 * the field through it.
	 */
	public String getC1_Id() {
		return c1_Id;
	}

	/**
	 * Setters assign without validation, trimming or copying; a null passed here replaces the
	 * empty default, and the matching getter then returns null. Every other setter follows this
	 * same pattern.
	 */
	public void setC1_Id(String c1_Id) {
		this.c1_Id = c1_Id;
	}

	public String getC3_City() {
		return c3_City;
	}

	public void setC3_City(String c3_City) {
		this.c3_City = c3_City;
	}

	public String getC7_Province() {
		return c7_Province;
	}

	public void setC7_Province(String c7_Province) {
		this.c7_Province = c7_Province;
	}

	public String getC9_Country() {
		return c9_Country;
	}

	public void setC9_Country(String c9_Country) {
		this.c9_Country = c9_Country;
	}

	public String getFa1_weaather() {
		return fa1_weaather;
	}

	public void setFa1_weaather(String fa1_weaather) {
		this.fa1_weaather = fa1_weaather;
	}

	public String getFb1_weaather() {
		return fb1_weaather;
	}

	public void setFb1_weaather(String fb1_weaather) {
		this.fb1_weaather = fb1_weaather;
	}

	public String getFc1_weaather() {
		return fc1_weaather;
	}

	public void setFc1_weaather(String fc1_weaather) {
		this.fc1_weaather = fc1_weaather;
	}

	public String getFd1_weaather() {
		return fd1_weaather;
	}

	public void setFd1_weaather(String fd1_weaather) {
		this.fd1_weaather = fd1_weaather;
	}

	public String getFe1_weaather() {
		return fe1_weaather;
	}

	public void setFe1_weaather(String fe1_weaather) {
		this.fe1_weaather = fe1_weaather;
	}

	public String getFf1_weaather() {
		return ff1_weaather;
	}

	public void setFf1_weaather(String ff1_weaather) {
		this.ff1_weaather = ff1_weaather;
	}

	public String getFg1_weaather() {
		return fg1_weaather;
	}

	public void setFg1_weaather(String fg1_weaather) {
		this.fg1_weaather = fg1_weaather;
	}

	public String getFh1_weaather() {
		return fh1_weaather;
	}

	public void setFh1_weaather(String fh1_weaather) {
		this.fh1_weaather = fh1_weaather;
	}

	public String getFi1_weaather() {
		return fi1_weaather;
	}

	public void setFi1_weaather(String fi1_weaather) {
		this.fi1_weaather = fi1_weaather;
	}

	public String getFa2_weaather() {
		return fa2_weaather;
	}

	public void setFa2_weaather(String fa2_weaather) {
		this.fa2_weaather = fa2_weaather;
	}

	public String getFb2_weaather() {
		return fb2_weaather;
	}

	public void setFb2_weaather(String fb2_weaather) {
		this.fb2_weaather = fb2_weaather;
	}

	public String getFc2_weaather() {
		return fc2_weaather;
	}

	public void setFc2_weaather(String fc2_weaather) {
		this.fc2_weaather = fc2_weaather;
	}

	public String getFd2_weaather() {
		return fd2_weaather;
	}

	public void setFd2_weaather(String fd2_weaather) {
		this.fd2_weaather = fd2_weaather;
	}

	public String getFe2_weaather() {
		return fe2_weaather;
	}

	public void setFe2_weaather(String fe2_weaather) {
		this.fe2_weaather = fe2_weaather;
	}

	public String getFf2_weaather() {
		return ff2_weaather;
	}

	public void setFf2_weaather(String ff2_weaather) {
		this.ff2_weaather = ff2_weaather;
	}

	public String getFg2_weaather() {
		return fg2_weaather;
	}

	public void setFg2_weaather(String fg2_weaather) {
		this.fg2_weaather = fg2_weaather;
	}

	public String getFh2_weaather() {
		return fh2_weaather;
	}

	public void setFh2_weaather(String fh2_weaather) {
		this.fh2_weaather = fh2_weaather;
	}

	public String getFi2_weaather() {
		return fi2_weaather;
	}

	public void setFi2_weaather(String fi2_weaather) {
		this.fi2_weaather = fi2_weaather;
	}

	public String getFa3_weaather() {
		return fa3_weaather;
	}

	public void setFa3_weaather(String fa3_weaather) {
		this.fa3_weaather = fa3_weaather;
	}

	public String getFb3_weaather() {
		return fb3_weaather;
	}

	public void setFb3_weaather(String fb3_weaather) {
		this.fb3_weaather = fb3_weaather;
	}

	public String getFc3_weaather() {
		return fc3_weaather;
	}

	public void setFc3_weaather(String fc3_weaather) {
		this.fc3_weaather = fc3_weaather;
	}

	public String getFd3_weaather() {
		return fd3_weaather;
	}

	public void setFd3_weaather(String fd3_weaather) {
		this.fd3_weaather = fd3_weaather;
	}

	public String getFe3_weaather() {
		return fe3_weaather;
	}

	public void setFe3_weaather(String fe3_weaather) {
		this.fe3_weaather = fe3_weaather;
	}

	public String getFf3_weaather() {
		return ff3_weaather;
	}

	public void setFf3_weaather(String ff3_weaather) {
		this.ff3_weaather = ff3_weaather;
	}

	public String getFg3_weaather() {
		return fg3_weaather;
	}

	public void setFg3_weaather(String fg3_weaather) {
		this.fg3_weaather = fg3_weaather;
	}

	public String getFh3_weaather() {
		return fh3_weaather;
	}

	public void setFh3_weaather(String fh3_weaather) {
		this.fh3_weaather = fh3_weaather;
	}

	public String getFi3_weaather() {
		return fi3_weaather;
	}

	public void setFi3_weaather(String fi3_weaather) {
		this.fi3_weaather = fi3_weaather;
	}

	public String getF0_date() {
		return f0_date;
	}

	public void setF0_date(String f0_date) {
		this.f0_date = f0_date;
	}

	public String getL1_temp() {
		return l1_temp;
	}

	public void setL1_temp(String l1_temp) {
		this.l1_temp = l1_temp;
	}

	public String getL2_humi() {
		return l2_humi;
	}

	public void setL2_humi(String l2_humi) {
		this.l2_humi = l2_humi;
	}

	public String getL3_windlevel() {
		return l3_windlevel;
	}

	public void setL3_windlevel(String l3_windlevel) {
		this.l3_windlevel = l3_windlevel;
	}

	public String getL4_windname() {
		return l4_windname;
	}

	public void setL4_windname(String l4_windname) {
		this.l4_windname = l4_windname;
	}

	public String getL7_date() {
		return l7_date;
	}

	public void setL7_date(String l7_date) {
		this.l7_date = l7_date;
	}

	/**
	 * Fields appear in declaration order, c-prefixed first, then the three groups of nine, then
	 * f0_date and the l-prefixed values.
	 */
	@Override
	public String toString() {
		// String concatenation turns a null field into the text null, so this never throws on an
		// unset value; a fresh object prints every field with nothing after its equals sign.
		return "Weather_Info [c1_Id=" + c1_Id + ", c3_City=" + c3_City
				+ ", c7_Province=" + c7_Province + ", c9_Country=" + c9_Country
				+ ", fa1_weaather=" + fa1_weaather + ", fb1_weaather="
				+ fb1_weaather + ", fc1_weaather=" + fc1_weaather
				+ ", fd1_weaather=" + fd1_weaather + ", fe1_weaather="
				+ fe1_weaather + ", ff1_weaather=" + ff1_weaather
				+ ", fg1_weaather=" + fg1_weaather + ", fh1_weaather="
				+ fh1_weaather + ", fi1_weaather=" + fi1_weaather
				+ ", fa2_weaather=" + fa2_weaather + ", fb2_weaather="
				+ fb2_weaather + ", fc2_weaather=" + fc2_weaather
				+ ", fd2_weaather=" + fd2_weaather + ", fe2_weaather="
				+ fe2_weaather + ", ff2_weaather=" + ff2_weaather
				+ ", fg2_weaather=" + fg2_weaather + ", fh2_weaather="
				+ fh2_weaather + ", fi2_weaather=" + fi2_weaather
				+ ", fa3_weaather=" + fa3_weaather + ", fb3_weaather="
				+ fb3_weaather + ", fc3_weaather=" + fc3_weaather
				+ ", fd3_weaather=" + fd3_weaather + ", fe3_weaather="
				+ fe3_weaather + ", ff3_weaather=" + ff3_weaather
				+ ", fg3_weaather=" + fg3_weaather + ", fh3_weaather="
				+ fh3_weaather + ", fi3_weaather=" + fi3_weaather
				+ ", f0_date=" + f0_date + ", l1_temp=" + l1_temp
				+ ", l2_humi=" + l2_humi + ", l3_windlevel=" + l3_windlevel
				+ ", l4_windname=" + l4_windname + ", l7_date=" + l7_date + "]";
	}

}
