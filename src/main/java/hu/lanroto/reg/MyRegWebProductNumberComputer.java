/*
 * Describes one computer registered under a product number and decides whether it is the current
 * machine or the same as another entry. A match on the computer checksum, the first host name or
 * the second host name, each compared ignoring case, is enough.
 */
package hu.lanroto.reg;

import hu.lanroto.util.MyUtil;

import java.util.Date;

public class MyRegWebProductNumberComputer {
	Date createdate;
	String computerchecksum;
	String computer;
	String host1;
	String host2;
	String ossystem;
	String platform;

	public MyRegWebProductNumberComputer() {
	}

	/**
	 * computerchecksum must be non-null, since it is dereferenced first. An empty local host name
	 * is skipped so that it cannot match an empty stored value.
	 */
	public boolean isThisCoumputer() {
		boolean res = false;
		String computerCheckSumStr = MyRegUtil.getComputerCheckSumStr();
		String hostName = MyUtil.getHostName();
		String hostName2 = MyUtil.getHostName2();

		if (computerchecksum.equalsIgnoreCase(computerCheckSumStr)) {
			res = true;
		} else if (!MyUtil.isEmpty(hostName) && hostName.equalsIgnoreCase(host1)) {
			res = true;
		} else if (!MyUtil.isEmpty(hostName2) && hostName2.equalsIgnoreCase(host2)) {
			res = true;
		}
		return res;
	}

	/**
	 * Unlike isThisCoumputer, a host name is compared only when both sides have a non-empty value.
	 * The checksum comparison still needs this object's computerchecksum to be non-null.
	 */
	public boolean isSameAs(MyRegWebProductNumberComputer equals) {
		boolean res = false;

		if (computerchecksum.equalsIgnoreCase(equals.computerchecksum)) {
			res = true;
		} else if (!MyUtil.isEmpty(host1) && !MyUtil.isEmpty(equals.host1) && equals.host1.equalsIgnoreCase(host1)) {
			res = true;
		} else if (!MyUtil.isEmpty(host2) && !MyUtil.isEmpty(equals.host2) && equals.host2.equalsIgnoreCase(host2)) {
			res = true;
		}

		return res;
	}

	public String toString() {
		return computer;
	}
}
