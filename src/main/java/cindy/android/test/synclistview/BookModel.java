/*
 * Plain data record for one book entry: public String fields that callers set and read directly,
 * with no logic or validation.
 */
package cindy.android.test.synclistview;

public class BookModel {
	public String sort_id;
	public String book_name;
	public String book_id;
	public String book_state_s;
	public String introduction;
	public String author;
	public String last_update_section_title;
	public String last_update_section_url;
	public String out_book_pic;
	public String out_book_url;
	public String update_time; // update time.
	public String leading_role;
	public String giftMoney;
	
}
