package Vetting;

import java.io.Serializable;

/**
 * Details and quote of one of the (up to ten) subcontractors priced on a vetting sheet; stored
 * with the sheet after its data (VSTableData.Save / Load).
 */
public class Subcontractor implements Serializable
{
	/**
	 * Changing this number makes sheets saved earlier fail to deserialize.
	 */
	public static final long serialVersionUID = 3001L;

	public String name = "", contact = "", email = "", address = "", postcode = "", phoneNumber = "", status = "";
	public String exchangeRate = "";	// rate to the project currency, "" meaning 1
	public double quote = 0;			// lump sum quoted, in the subcontractor's currency
	public double discount = 0;			// percentage taken off the quote
}
