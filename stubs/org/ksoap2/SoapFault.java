// Stand-in for ksoap2, written for this project: a soap:Fault answer, left in the envelope's bodyIn.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public String faultstring;

	public SoapFault(String faultstring) {
		super(faultstring);
		this.faultstring = faultstring;
	}
}
