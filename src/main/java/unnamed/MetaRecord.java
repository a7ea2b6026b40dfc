/*
 * An abstract holder for seven string fields of descriptive metadata, each with a plain getter and
 * setter. copyTo reads every field through this record's getters and writes it through the
 * target's setters. Because of that, a subclass that overrides either kind of accessor takes part
 * in the copy.
 */
package unnamed;

/**
 * Holds meta information such as title, author, notes and tags.
 */
public abstract class MetaRecord {
	protected  String title;
	protected  String author;
	protected  String subtitle;
	protected  String notes;
	protected String label;
	protected String tag;

	protected String comment;

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}


	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}
	public void setComment(String c) {
		this.comment=c;
	}

	/**
	 * Overwrites all seven fields of the target, including null values. The target ends up sharing
	 * the same String objects, which cannot change.
	 */
	public void copyTo(MetaRecord other) {
		// A null target makes the call do nothing instead of throwing.
		if (other==null) return;
		other.setAuthor(this.getAuthor());
		other.setComment(this.getComment());
		other.setTitle(this.getTitle());
		other.setLabel(this.getLabel());
		other.setNotes(this.getNotes());
		other.setSubtitle(this.getSubtitle());
		other.setTag(this.getTag());
	}
	
	public String getComment() {
		return comment;
	}

	public void setAuthor(String name) {
		this.author=name;
	}

	public void setTitle(String title) {
		this.title=title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setNotes(String notes) {
		this.notes=notes;
	}

	public String getAuthor() {
		return this.author;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle=subtitle;
	}
}
