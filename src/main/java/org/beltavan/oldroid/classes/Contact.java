package org.beltavan.oldroid.classes;

/**
 * A model object for a contact to be displayed in the UI
 * 
 * 
 */
public class Contact
{
	private String	ID;
	private String	Name;
	private String	Nachname;
	/**
	 * Both numbers stay null unless a constructor or setter supplies them, so readers must handle
	 * null.
	 */
	private String	PrimaryPhoneNumber		= null;
	private String	SecondaryPhoneNumber	= null;
	private boolean	favourite				= false;

	/**
	 * constructor to get an contact object without phone numbers.
	 */

	public Contact(String id, String name, String nachname)
	{
		this.ID = id;
		this.Name = name;
		this.Nachname = nachname;

	}

	/**
	 * constructor to get an contact object.
	 * 
	 * @param id
	 * @param name
	 * @param nachname
	 * @param PrimaryPhoneNumber
	 */
	public Contact(String id, String name, String nachname, String PrimaryPhoneNumber)
	{
		this.ID = id;
		this.Name = name;
		this.Nachname = nachname;
		this.PrimaryPhoneNumber = PrimaryPhoneNumber;

	}

	/**
	 * constructor to get an contact object.
	 * 
	 * @param id
	 * @param name
	 * @param nachname
	 * @param PrimaryPhoneNumber
	 * @param SecondaryPhoneNumber
	 */

	public Contact(String id, String name, String nachname, String PrimaryPhoneNumber, String SecondaryPhoneNumber)
	{
		this.ID = id;
		this.Name = name;
		this.Nachname = nachname;
		this.PrimaryPhoneNumber = PrimaryPhoneNumber;
		this.SecondaryPhoneNumber = SecondaryPhoneNumber;

	}

	// getter and setter:
	public String getID()
	{
		return ID;
	}

	public void setID(String iD)
	{
		ID = iD;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String getNachname()
	{
		return Nachname;
	}

	public void setNachname(String nachname)
	{
		Nachname = nachname;
	}

	public String getPrimaryPhoneNumber()
	{
		return PrimaryPhoneNumber;
	}

	public void setPrimaryPhoneNumber(String primaryPhoneNumber)
	{
		PrimaryPhoneNumber = primaryPhoneNumber;
	}

	public String getSecondaryPhoneNumber()
	{
		return SecondaryPhoneNumber;
	}

	public void setSecondaryPhoneNumber(String secondaryPhoneNumber)
	{
		SecondaryPhoneNumber = secondaryPhoneNumber;
	}

	/**
	 * Returns the Letters of the first and middle names followed by the last
	 * name. e.g. "A. B. Smith".<br>
	 * If there is only one name, its only shown.
	 */
	public String getNameReduced()
	{
		// Name must not be null. Example: "Anna Maria Huber" gives "A. M. Huber". Leading, trailing
		// and repeated spaces are passed over. A name without spaces is returned unchanged, and an
		// empty or blank name returns "".
		String[] toSplit = Name.trim().split(" +");
		String output = "";
		for (int i = 0; i < toSplit.length - 1; i++)
		{
			output += toSplit[i].charAt(0) + ". ";
		}
		output += toSplit[toSplit.length - 1];
		return output;
	}

	public boolean isFavourite()
	{
		return favourite;
	}

	public void setFavourite(boolean favourite)
	{
		this.favourite = favourite;
	}

}
