/*
 * Wraps one SQLite database from DBConnection and answers the app's voter queries: paged keyword
 * search with a matching count, single-voter detail with booth name, grouped counts, lookup lists,
 * a family search, activation and registration reads, and bulk writes to the voters table. Most
 * queries pick language-specific columns by putting the langPref prefix in front of column names,
 * while keyword filters match the e-prefixed columns. Instance methods share the db handle opened
 * in the constructor. getCountBy and getSurNameCount close that handle, so each should be the last
 * call made on its instance. getApplicationInformation is static and opens its own connection.
 */
package com.valdenia.election.searchvoter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnection;
import com.valdenia.election.activation.ActivationBean;
import com.valdenia.election.model.AppInfoBean;
import com.valdenia.election.model.BaseVoterBean;
import com.valdenia.election.model.Booths;
import com.valdenia.election.model.CountByBean;
import com.valdenia.election.model.SurNameCountBean;
import com.valdenia.election.model.VoterBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoterDao {
	/**
	 * Handle shared by every instance method; opened once in the constructor and closed only by
	 * getCountBy and getSurNameCount.
	 */
	private SQLiteDatabase db;
	/**
	 * Read only in the constructor to open db.
	 */
	private DBConnection con;
	/**
	 * Column-name prefix read once from BaseActivity; a language change after construction needs a
	 * new VoterDao to take effect.
	 */
	private String langPref;

	public VoterDao(Context context) {
		con = new DBConnection(context);
		db = con.openDataBase();

		langPref = BaseActivity.getLanuagePrefix(context);
	}

	/**
	 * Returns one page of up to 200 voters that match every space-separated word of searchString,
	 * ordered by assemblyno, yadino and srno; page is 1-based text and a non-numeric value throws
	 * NumberFormatException.
	 */
	public ArrayList<BaseVoterBean> getVoters(String page, String language,
			String searchString, String constraint) {
		ArrayList<BaseVoterBean> votersList = new ArrayList<BaseVoterBean>();
		// Row offset for the page: page "3" gives (3 - 1) * 200 = 400, so "limit 400,200" returns
		// rows 401 to 600.
		int limit = (Integer.parseInt(page) - 1) * 200;
		// The SrNo=SrNo clause is true for every non-null SrNo and lets each later filter start
		// with " and"; names are aliased so the reads below need not know the prefix.
		String query = "SELECT id,SrNo ," + langPref + "Surname surname," + langPref + "Name name," + langPref + "Father_Husband_Name middlename,mrut ,dubar ,prabhavshali," + langPref + "Address,mrut ,color,yadino,"+langPref + "village village from voters v where SrNo=SrNo";

		List<String> args = new ArrayList<String>();
		// Each word adds its own AND group, so "patil ram" returns only rows matching both words;
		// a word matches as a name prefix (LIKE 'patil%') or as an exact SrNo. An empty
		// searchString still yields one word, "", whose '%' pattern matches any row with a
		// non-null name column.
		String[] searchsStringf = searchString.split(" ");
		for (String x : searchsStringf) {
			query += " and (eSurname like ? or eName like ? or eFather_Husband_Name like ? or SrNo=?)";
			args.add(x + "%");
			args.add(x + "%");
			args.add(x + "%");
			args.add(x);
		}

		// constraint is appended as raw SQL, so it must start with " and" and end in whitespace or
		// a closing parenthesis, because the order-by text below is added with no leading space.
		if (constraint != null) {
			query += constraint;
		}
		query += "order by assemblyno,yadino,srno limit " + limit + ",200";
		System.out.println(query);
		// The argument array holds four values per word, in the same order as the four
		// placeholders each group adds.
		Cursor cur = db.rawQuery(query, args.toArray(new String[args.size()]));
		try {

			// No rows leaves the list empty rather than returning null.
			if (cur != null && cur.moveToFirst()) {
				do {
					BaseVoterBean voterBean = new BaseVoterBean();
					voterBean.setId(cur.getString(cur.getColumnIndex("id")));
					voterBean.setSrNo(cur.getString(cur.getColumnIndex("SrNo")));
					voterBean.setSurname(cur.getString(cur.getColumnIndex("surname")));

					voterBean.setName(cur.getString(cur.getColumnIndex("name")));

					voterBean.setFatherHusbandName(cur.getString(cur.getColumnIndex("middlename")));
					voterBean.setColor(cur.getString(cur.getColumnIndex("color")));
					voterBean.setMrut(cur.getString(cur.getColumnIndex("mrut")));
					voterBean.setDubar(cur.getString(cur.getColumnIndex("dubar")));

					voterBean.setPrabhavshali(cur.getString(cur.getColumnIndex("prabhavshali")));
					voterBean.setYadino(cur.getString(cur.getColumnIndex("yadino")));
					voterBean.setVillage(cur.getString(cur.getColumnIndex("village")));

					votersList.add(voterBean);

				} while (cur.moveToNext());

				Log.w("Size is ", String.valueOf(votersList.size()));

			} else {
				Log.w("data", "data does not available");
			}
		} finally {

			cur.close();
		}
		return votersList;
	}

	/**
	 * Counts the rows that match the same per-word filter and constraint as getVoters, without
	 * paging or ordering, so callers can size the full result.
	 */
	public int getTotalVoters(String page, String language,
			String searchString, String constraint) {
		int totalVoters = 0;
		String query = "SELECT count(*) from voters  v where v.id=v.id ";

		List<String> args = new ArrayList<String>();
		String[] searchsStringf = searchString.split(" ");
		for (String x : searchsStringf) {
			query += " and (eSurname like ? or eName like ? or eFather_Husband_Name like ? or SrNo=?)";
			args.add(x + "%");
			args.add(x + "%");
			args.add(x + "%");
			args.add(x);
		}

		if (constraint != null) {
			query += constraint;
		}

		Cursor cur = db.rawQuery(query, args.toArray(new String[args.size()]));
		try {

			if (cur != null && cur.moveToFirst()) {
				// count(*) always returns one row, so no match gives 0 here, not the else branch.
				totalVoters = cur.getInt(0);

			} else {
				Log.w("data", "data does not available");
			}
		} finally {

			cur.close();
		}
		return totalVoters;
	}

	/**
	 * Loads every detail column for one voter, then fills boothAddress from the booths row that
	 * shares its assemblyno and yadino. id is joined into the SQL text, so it must be a bare id
	 * value. When no voter row exists, an empty VoterBean is returned.
	 */
	public VoterBean getVoterInfo(String id) {
		VoterBean voterBean = new VoterBean();
		String query = "select id,SrNo," + langPref + "Surname surname,v." + langPref + "Name name," + langPref + "Father_Husband_Name middlename,sex ,age ,vcardid ,Room_No ,v." + langPref + "Address address ,new"+langPref + "address newaddress ,dubar ,mrut,mobno   ,prabhavshali  ,familyid" +
				"  ,color,castid ,"+langPref + "village village,yadino,assemblyno,voted "
				+ "from voters v where v.id=" + id;
		Cursor cur = db.rawQuery(query, null);
		try {
			if (cur != null && cur.moveToFirst()) {

                voterBean.setId(cur.getString(cur.getColumnIndex("id")));

				voterBean.setSrNo(cur.getString(cur.getColumnIndex("SrNo")));

                voterBean.setSurname(cur.getString(cur.getColumnIndex("surname")));

                voterBean.setName(cur.getString(cur.getColumnIndex("name")));

				voterBean.setFatherHusbandName(cur.getString(cur.getColumnIndex("middlename")));
				voterBean.setSex(cur.getString(cur.getColumnIndex("sex")));
				voterBean.setAge(cur.getString(cur.getColumnIndex("age")));
				voterBean.setVcardid(cur.getString(cur.getColumnIndex("vcardid")));
				voterBean.setHouseNo(cur.getString(cur.getColumnIndex("Room_No")));
				voterBean.setAddress(cur.getString(cur.getColumnIndex("address")));
				voterBean.setDubar(cur.getString(cur.getColumnIndex("dubar")));
				voterBean.setMrut(cur.getString(cur.getColumnIndex("mrut")));
				voterBean.setMobno(cur.getString(cur.getColumnIndex("mobno")));
				voterBean.setPrabhavshali(cur.getString(cur.getColumnIndex("prabhavshali")));
				voterBean.setFamilyid(cur.getString(cur.getColumnIndex("familyid")));

				voterBean.setColor(cur.getString(cur.getColumnIndex("color")));
				voterBean.setVillage(cur.getString(cur.getColumnIndex("village")));
				voterBean.setYadino(cur.getString(cur.getColumnIndex("yadino")));

				System.out.println("Voted : " + cur.getString(cur.getColumnIndex("voted")));
				voterBean.setVoted(cur.getString(cur.getColumnIndex("voted")));

				voterBean.setAssemblyno(cur.getString(cur.getColumnIndex("assemblyno")));

				voterBean.setCastid(cur.getString(cur.getColumnIndex("castid")));

				// The voter cursor is closed before the variable is reused for the booth query;
				// the finally block then closes whichever cursor cur holds.
				cur.close();
				query = "select " + langPref + "BoothName BoothName from booths where assemblyno=? and yadino=?";
				// String.valueOf turns a null assemblyno or yadino into the text "null", which
				// then matches no booth row in normal data.
				cur = db.rawQuery(query, new String[] { String.valueOf(voterBean.getAssemblyno()), String.valueOf(voterBean.getYadino()) });
				// If no booth row matches, boothAddress stays unset.
				if (cur != null && cur.moveToFirst()) {
					voterBean.setBoothAddress(cur.getString(cur.getColumnIndex("BoothName")));
				}
				cur.close();

			} else {
				Log.w("data", "data does not available");
			}
		} finally {

			cur.close();
			
		}
		return voterBean;
	}

	/**
	 * Sets one column for one or more voters: id may be a comma-separated list such as "12,15,20",
	 * which updates three rows, the same form getVoterFamily returns. columnName is joined into
	 * the SQL and must be a real voters column; only value is bound.
	 */
	public void updateColumn(String id, String columnName, String value) {
		String query = "update voters set " + columnName + "=? where id in (" + id + ")";
		System.out.println(query);
		db.execSQL(query, new Object[] { value });
	}

	/**
	 * Groups voters by one attribute and returns rows read by position: 0 is the key, 1 the
	 * display text, 2 the voter count, 3 the assemblyno. Five column names take fixed queries that
	 * ignore ignoreLanguage; any other name goes to the general branch. orderBy affects only the
	 * color and general branches.
	 */
	public ArrayList<CountByBean> getCountBy(String columnName,
			String searchString, boolean ignoreLanguage, boolean orderBy) {
		ArrayList<CountByBean> listBy = new ArrayList<CountByBean>();
		String query = "";
		String[] args = null;
		// With ignoreLanguage false and a prefix of "m", columnName "village" becomes "mvillage";
		// only the general branch uses this.
		String pcolumnName = ignoreLanguage ? columnName : langPref
				+ columnName;

		if (columnName.equals("color")) {
			// Key is the color code, display text its description in the current language, joined
			// to the color table; searchString matches anywhere in the code.
			query = "SELECT v.color,c."+langPref+"description,count(v.color) c,assemblyno from voters v,color c where v.color =c.color "
					+ "and  v.color like ? group by v.color ";
			args = new String[] { "%" + searchString + "%" };
			if (orderBy)
				query += " order by  c desc";
		} else if (columnName.equals("boothName")) {
			// Key is the booth's yadino and display text is boothno, a space, then mvillage and
			// mboothName run together; these m-prefixed columns are used whatever langPref is,
			// while the filter matches eboothName.
			query = "SELECT b.yadino,b.boothno||' '||b.mvillage||b.mboothName,count(v.id) c,v.assemblyno from voters v,booths b "
					+ "where v.assemblyno=b.assemblyno and v.yadino=b.yadino and b.eboothName like ?"
					+ " group by b.boothno,b.assemblyno order by v.assemblyno,v.yadino ";
			args = new String[] { "%" + searchString + "%" };
		} else if (columnName.equals("castid")) {
			// Only voters with castid above 0 are counted; display text is "id:name", built from
			// the castt table, and the filter matches ecast.
			query = "SELECT v.yadino,b.id||':'||b.mcast,count(v.id) c,v.assemblyno from voters v,castt b where castid>0 and v.castid=b.id and b.ecast like ?"
					+ " group by b.id order by v.assemblyno,v.yadino ";
			args = new String[] { "%" + searchString + "%" };
		} else if (columnName.equals("taluka")) {
			// Key and display text are both mtaluka, and counts are split per assemblyno as well.
			query = "SELECT b.mtaluka,b.mtaluka,count(v.id) c,v.assemblyno from voters v,booths b "
					+ "where v.assemblyno=b.assemblyno and v.yadino=b.yadino and b.etaluka like ?"
					+ " group by b.mtaluka,b.assemblyno";
			args = new String[] { "%" + searchString + "%" };
		} else if (columnName.equals("yadino")) {
			// SQLite reads the double-quoted " ( " and " ) " as string literals because no column
			// has those names, so village X with yadino 12 shows "X ( 12 ) ". The filter is a
			// substring match, so "2" matches yadino 2, 12 and 20.
			query = "SELECT " + columnName+","+langPref + "village||\" ( \"||yadino||\" ) \"," +
					"count(yadino) c,assemblyno from voters v where v.id=v.id " + "and yadino like ?"
					+ " group by assemblyno," + langPref + "village,yadino order by v.assemblyno,v.yadino";
			args = new String[] { "%" + searchString + "%" };
		} else {
			// The same column is selected twice so key and display text are equal.
			query = "SELECT " + pcolumnName + ","+pcolumnName+"" +
					",count(" + pcolumnName + ") c,assemblyno from voters v where v.id=v.id ";
			// With no search text, args stays null, which rawQuery accepts because the query then
			// has no placeholder.
			if (searchString != null && !searchString.equals("")) {
				// The filter uses the e-prefixed column while grouping uses the prefixed one:
				// "village" filters evillage but groups by mvillage when the prefix is "m".
				query += " and " + (ignoreLanguage ? columnName : "e" + columnName) + " like ?";
				args = new String[] { "%" + searchString + "%" };
			}
			query += " group by " + pcolumnName;
			if (orderBy) {
				query += " order by  c desc";
			}
		}
		System.out.println(query);

		Cursor cur = db.rawQuery(query, args);
		try {
			if (cur != null && cur.moveToFirst()) {
				do {

					CountByBean countByBean = new CountByBean();
					countByBean.setName(cur.getString(0));
					countByBean.setValue(cur.getString(1));
					countByBean.setVoterCount(cur.getInt(2));
					countByBean.setAssemblyno(cur.getString(3));
					listBy.add(countByBean);

				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
		} finally {

			cur.close();
			// Closes the shared handle, so later calls on this instance cannot use db.
			db.close();
		}
		return listBy;

	}

	/**
	 * Counts voters per mSurName, most common first; the m-prefixed column is used whatever
	 * langPref is, and each count is stored as a double.
	 */
	public ArrayList<SurNameCountBean> getSurNameCount() {
		ArrayList<SurNameCountBean> data = new ArrayList<SurNameCountBean>();
		String query = "select distinct mSurName,count(mSurName) scount from voters group by mSurName order by scount desc";
		Cursor cur = db.rawQuery(query, null);
		try {

			if (cur != null && cur.moveToFirst()) {
				do {
					SurNameCountBean surNameCountBean = new SurNameCountBean();
					surNameCountBean.setSurName(cur.getString(0));
					surNameCountBean.setCount(cur.getDouble(1));

					data.add(surNameCountBean);
				} while (cur.moveToNext());

				Log.w("Size is ", String.valueOf(data.size()));
			} else {
				Log.w("data", "data does not available");
			}
		} finally {

			cur.close();
			// Closes the shared handle, so this must be the last call on the instance.
			db.close();
		}
		return data;

	}

	/**
	 * Returns (color code, description in the current language) pairs for every row of the color
	 * table.
	 */
	public ArrayList<NameValuePair> getColors() {
		ArrayList<NameValuePair> colors = new ArrayList<NameValuePair>();
		String query = "SELECT color," + langPref + "description  FROM color";

		Cursor cur = db.rawQuery(query, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				do {
					colors.add(new BasicNameValuePair(cur.getString(0), cur
							.getString(1)));
				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
		} finally {

			cur.close();
		}
		return colors;
	}
	
	/**
	 * Returns (id, name in the current language) pairs for every row of the castt table.
	 */
	public ArrayList<NameValuePair> getCast() {
		ArrayList<NameValuePair> cast = new ArrayList<NameValuePair>();
		String query = "SELECT id," + langPref + "cast  FROM castt";

		Cursor cur = db.rawQuery(query, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				do {
					cast.add(new BasicNameValuePair(cur.getString(0), cur
							.getString(1)));
				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
		} finally {

			cur.close();
		}
		return cast;
	}

	/**
	 * Collects a voter's likely family within one village in three stages and returns their ids as
	 * one comma-separated string. The string starts with id and then repeats it, because the
	 * starting voter is also in the list: with relatives 57 and 63 the result is "42,42,57,63".
	 */
	public String getVoterFamily(String id,String village) {
		String familyString = id;
		// A CopyOnWriteArrayList lets the loop below add members while iterating; its iterator
		// walks a snapshot, so new members are not themselves expanded.
		List<VoterBean> voterFamily = new CopyOnWriteArrayList<VoterBean>();
		String query = "Select id,SrNo,Room_No," + langPref + "SurName SurName," + langPref
				+ "Name," + langPref + "Father_Husband_Name from voters where id=?"
				+ " and "+langPref+"village=?";
		// Stage one: the starting voter, which must also be in the given village; if absent, the
		// names stay null and are later bound as the text "null".
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(id), String.valueOf(village) });
		String fName = null, mName = null, lName = null, ignor = "";
		
		if (cur != null && cur.moveToFirst()) {
			do {

				String roomNo = cur.getString(cur.getColumnIndex("Room_No"));
			
				fName = cur.getString(cur.getColumnIndex(langPref + "Name"));
				mName = cur.getString(cur.getColumnIndex(langPref + "Father_Husband_Name"));
				lName = cur.getString(cur.getColumnIndex("SurName"));

				VoterBean voterBean = new VoterBean();
				voterBean.setName(fName);
				voterBean.setFatherHusbandName(mName);
				voterBean.setSurname(lName);
				voterBean.setHouseNo(roomNo);
				voterBean.setId(id);
				voterBean.setSrNo(cur.getString(cur.getColumnIndex("SrNo")));
				voterFamily.add(voterBean);
				
				// ignor holds the ids already collected and feeds each "id not in (...)" clause so
				// no voter is added twice; it is joined into the SQL text.
				ignor = id;
			} while (cur.moveToNext());
		}
		cur.close();
		
		{
			// Stage two: same surname, and either the same Father_Husband_Name as the starting
			// voter, a Father_Husband_Name equal to the starting voter's name, or a name equal to
			// the starting voter's Father_Husband_Name.
			query = "Select id,SrNo,Room_No," + langPref + "SurName SurName,"
					+ langPref + "Name," + langPref
					+ "Father_Husband_Name from voters where " + langPref
					+ "SurName=? and (" + langPref
					+ "Father_Husband_Name=? or  " + langPref
					+ "Father_Husband_Name=? or " + langPref
					+ "Name=?)" + "and id not in (" + ignor + ") and "+langPref+"village=?";
			// Argument order follows the placeholders: surname, father/husband name, name,
			// father/husband name again, village.
			cur = db.rawQuery(query, new String[] { String.valueOf(lName), String.valueOf(mName),
					String.valueOf(fName), String.valueOf(mName), String.valueOf(village) });
		
			if (cur != null && cur.moveToFirst()) {
				do {
					VoterBean voterBean = new VoterBean();
					voterBean.setId(cur.getString(cur.getColumnIndex("id")));
					voterBean.setHouseNo(cur.getString(cur
							.getColumnIndex("Room_No")));
					voterBean.setName(cur.getString(cur.getColumnIndex(langPref
							+ "Name")));
					voterBean.setFatherHusbandName(cur.getString(cur
							.getColumnIndex(langPref
									+ "Father_Husband_Name")));
					voterBean.setSurname(cur.getString(cur
							.getColumnIndex("SurName")));
					voterBean.setSrNo(cur.getString(cur
							.getColumnIndex("SrNo")));

					voterFamily.add(voterBean);
					ignor += "," + voterBean.getId();

				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
			cur.close();

		}
		
		// Stop searching for relatives altogether once 30 members are collected
		familySearch:
		for (VoterBean b : voterFamily) {
			
				// Stage three, once per member from stages one and two: same surname, with a name
				// or Father_Husband_Name equal to either of that member's name or
				// Father_Husband_Name. SurName has no alias here, so it is read back under its
				// prefixed name.
				query = "Select id,SrNo,Room_No," + langPref + "SurName," + langPref
					+ "Name," + langPref
					+ "Father_Husband_Name from voters where " + langPref + "SurName=? and " +
							"(" + langPref + "Name=? or " + langPref + "Name=? or " + langPref + "Father_Husband_Name=? or  " + langPref + "Father_Husband_Name=?)"
					+ " and id not in("+ ignor +") and "+langPref+"village=?";
				
			cur = db.rawQuery(query, new String[] { String.valueOf(b.getSurname()), String.valueOf(b.getName()),
					String.valueOf(b.getFatherHusbandName()), String.valueOf(b.getName()),
					String.valueOf(b.getFatherHusbandName()), String.valueOf(village) });

			if (cur != null && cur.moveToFirst()) {
				do {
					VoterBean voterBean = new VoterBean();
					voterBean.setId(cur.getString(cur.getColumnIndex("id")));
					voterBean.setSrNo(cur.getString(cur
							.getColumnIndex("SrNo")));
					voterBean.setHouseNo(cur.getString(cur
							.getColumnIndex("Room_No")));
					voterBean.setName(cur.getString(cur.getColumnIndex(langPref
							+ "Name")));
					voterBean.setFatherHusbandName(cur.getString(cur
							.getColumnIndex(langPref
									+ "Father_Husband_Name")));
					voterBean.setSurname(cur.getString(cur
							.getColumnIndex(langPref
									+ "SurName")));

					voterFamily.add(voterBean);
					ignor += "," + voterBean.getId();
					// The limit is checked only in this stage, after each add. With 28 members
					// after stage two, two more rows reach 30 and end the search; if stage two
					// already passed 30, the first row added here ends it.
					if (voterFamily.size() >= 30)
					{
						// The break skips the close below, so the cursor is closed here first.
						cur.close();
						break familySearch;
					}

				} while (cur.moveToNext());

			}
			cur.close();
		}
		
		for (VoterBean b : voterFamily) {
			System.out.println(b.getSurname() + " " + b.getName() + " " + b.getFatherHusbandName());
			familyString += "," + b.getId();
		}
		return familyString;
	}
	
	/**
	 * The UPDATE has no WHERE clause, so every row in activation is marked activated 'TRUE' and
	 * given cpuid = imei; a null imei is stored as the text "null".
	 */
	public void activateApp(String imei, String mobno) {

		String query = "UPDATE activation SET activated = 'TRUE'" +
				" ,cpuid = ?";

		db.execSQL(query, new Object[] { String.valueOf(imei) });
		System.out.println(query);

	}

	/**
	 * Like activateApp but stores 'FALSE', again on every row of activation.
	 */
	public void deactivateApp(String imei) {

		String query = "UPDATE activation SET activated = 'FALSE'" +
				" ,cpuid = ?";

		db.execSQL(query, new Object[] { String.valueOf(imei) });

	}

	/**
	 * Builds an ActivationBean from two tables; when a table has several rows, the last row's
	 * values are the ones kept, since each pass overwrites the same fields.
	 */
	public ActivationBean getActivationInfo() {
		ActivationBean activationBean = new ActivationBean();
		String query = "select * from activation";
		Cursor cur = db.rawQuery(query, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				do {

					activationBean.setActivated(
							cur.getString(cur.getColumnIndex("activated")));
					activationBean.setActivationType(
							cur.getInt(cur.getColumnIndex("activation_type")));

				} while (cur.moveToNext());
			} else {
				Log.w("data", "data does not available");
			}
		} finally {
			cur.close();
		}

		query = "select * from applicationinfo";
		cur = db.rawQuery(query, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				do {
					// The key comes from the first column of applicationinfo by position, unlike
					// mobileno, which is read by name.
					activationBean.setKey(cur.getString(0));
					activationBean.setMobno(
							cur.getString(cur.getColumnIndex("mobileno")));

				} while (cur.moveToNext());
			} else {
				Log.w("data", "data does not available");
			}
		} finally {
			cur.close();
		}

		return activationBean;
	}
	
	/**
	 * Opens its own connection and reads the first row of four tables into one bean. Any exception
	 * is printed and the bean is returned with only the fields filled before the failure.
	 */
	public static AppInfoBean getApplicationInformation(Context context) {
		DBConnection con;
		AppInfoBean appInfo = new AppInfoBean();
		try {
			con = new DBConnection(context);
			SQLiteDatabase db = con.openDataBase();
			String langpref = BaseActivity.getLanuagePrefix(context);

			String query = "select applicationid,prabhagno," + langpref + "prabhagname prabhagname," +
					"online_booths,mobile_Sync,last_update from applicationinfo";

			Cursor cur = db.rawQuery(query, null);

			if (cur != null && cur.moveToFirst()) {
				appInfo.setApplicationid(cur.getString(cur.getColumnIndex("applicationid")));
				appInfo.setPrabhagno(cur.getString(cur.getColumnIndex("prabhagno")));
				appInfo.setPrabhagname(cur.getString(cur.getColumnIndex("prabhagname")));
				appInfo.setLastUpdate(cur.getString(cur.getColumnIndex("last_update")));
				// Boolean.parseBoolean gives true only for the text "true" in any case; null or
				// any other value becomes false.
				appInfo.setMobileSync(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("mobile_Sync"))));
				appInfo.setOnlineBooths(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("online_booths"))));

			}
			cur.close();
			query = "select " + langpref + "yaditype yadiname,yaditype from yadiinfo";
			cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst()){
				appInfo.setYadiInfo(cur.getString(cur.getColumnIndex("yadiname")));
				appInfo.setYadiType(cur.getString(cur.getColumnIndex("yaditype")));
			}
			cur.close();

			query = "SELECT " + langpref + "electionname electionname from electioninfo";
			cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst())
				appInfo.setElectionname(cur.getString(cur.getColumnIndex("electionname")));
			cur.close();

			query = "select "+langpref+"membername membername from memberinfo";
			cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst())
				appInfo.setMembername(cur.getString(cur.getColumnIndex("membername")));
			cur.close();
			db.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return appInfo;
	}
	
	/**
	 * Deletes voters whose given column equals value within one assemblyno; columnName is joined
	 * into the SQL, value and assemblyno are bound.
	 */
	public void deleteMasterData(String columnName, String value, String assemblyno) {
		String query = "delete from voters where " + columnName + "=? and assemblyno=?";
		System.out.println(query);
		db.execSQL(query, new Object[] { String.valueOf(value), String.valueOf(assemblyno) });
	}

	/**
	 * Rebuilds each index by the names createIndex gives them; an index that does not exist makes
	 * execSQL throw and stops the remaining steps.
	 */
	public void reindex() {
		System.out.println("Indexing Started");
		db.execSQL("REINDEX \"main\".\"boothid\"");
		db.execSQL("REINDEX \"main\".\"eFather_Husband_Name\"");
		db.execSQL("REINDEX \"main\".\"eName\"");
		db.execSQL("REINDEX \"main\".\"eSurName\"");
		db.execSQL("REINDEX \"main\".\"eaddress\"");
		db.execSQL("REINDEX \"main\".\"eboothname\"");
		db.execSQL("REINDEX \"main\".\"etaluka\"");
		db.execSQL("REINDEX \"main\".\"evillage\"");
		db.execSQL("REINDEX \"main\".\"id\"");
		db.execSQL("REINDEX \"main\".\"name\"");
		db.execSQL("REINDEX \"main\".\"srn\"");
		db.execSQL("REINDEX \"main\".\"yadino\"");
		System.out.println("Indexed");
	}
	/**
	 * Plain CREATE INDEX, so running it when any of these names already exists throws at that
	 * statement and creates none after it. The "name" index covers surname, name and
	 * father/husband name together, the columns the keyword search filters on.
	 */
	public void createIndex() {
		System.out.println("Creating Index");
		db.execSQL("CREATE INDEX \"boothid\" ON \"voters\" (\"boothid\" ASC)");
		db.execSQL("CREATE INDEX \"eFather_Husband_Name\" ON \"voters\" (\"eFather_Husband_Name\" ASC)");
		db.execSQL("CREATE INDEX \"eName\" ON \"voters\" (\"eName\" ASC)");
		db.execSQL("CREATE INDEX \"eSurName\" ON \"voters\" (\"eSurName\" ASC)");
		db.execSQL("CREATE INDEX \"eaddress\" ON \"voters\" (\"eAddress\" ASC)");
		db.execSQL("CREATE INDEX \"eboothname\" ON \"voters\" (\"eboothname\" ASC)");
		db.execSQL("CREATE INDEX \"etaluka\" ON \"voters\" (\"etaluka\" ASC)");
		db.execSQL("CREATE INDEX \"evillage\" ON \"voters\" (\"evillage\" ASC)");
		db.execSQL("CREATE INDEX \"id\" ON \"voters\" (\"id\" ASC)");
		db.execSQL("CREATE INDEX \"name\" ON \"voters\" (\"eSurName\" ASC, \"eName\" ASC, \"eFather_Husband_Name\" ASC)");
		db.execSQL("CREATE INDEX \"srn\" ON \"voters\" (\"SrNo\" ASC)");
		db.execSQL("CREATE INDEX \"yadino\" ON \"voters\" (\"yadino\" ASC)");
		System.out.println("Indexed");
	}

	
	/**
	 * Returns village names for a picker: first a fixed sentinel entry, which getBooths treats as
	 * "no village filter", then each distinct mvillage from booths.
	 */
	public ArrayList<String> getVillages() {

		ArrayList<String> mvillages = new ArrayList<String>();
		String query = "select distinct mvillage from booths";
		System.out.println(query);
		Cursor cur = db.rawQuery(query, null);
		try {
			mvillages.add("सर्व");
			if (cur != null && cur.moveToFirst()) {

				do {

					mvillages.add(cur.getString(cur.getColumnIndex("mvillage")));
				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}

		} finally {

			cur.close();
		}
		return mvillages;
	}

	/**
	 * Returns booths for one village: like false matches mvillage exactly, like true matches
	 * evillage anywhere in the text, and the sentinel from getVillages returns all booths; village
	 * must not be null.
	 */
	public ArrayList<Booths> getBooths(String village, boolean like) {

		ArrayList<Booths> booths = new ArrayList<Booths>();
		String query = "select id,mvillage,boothno,assemblyno from booths";
		String[] args = null;
		if (!village.equals("सर्व")) {

			if (!like) {
				query += " where mvillage=?";
				args = new String[] { village };
			} else {
				query += " where evillage like ?";
				args = new String[] { "%" + village + "%" };
			}
		}

		Cursor cur = db.rawQuery(query, args);
		try {
			if (cur != null && cur.moveToFirst()) {

				do {
					Booths b = new Booths();
					b.setId(cur.getString(0));
					b.setVillage(cur.getString(1));
					b.setBoothno(cur.getString(2));
					b.setAssemblyno(cur.getString(3));
					booths.add(b);
				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
		} finally {
			cur.close();
		}
		return booths;
	}

	/**
	 * Returns each distinct boothid present in voters, trimmed of surrounding spaces.
	 */
	public ArrayList<String> getDownloadedBooths() {
		ArrayList<String> booths = new ArrayList<String>();
		String query = "SELECT  distinct(boothid) from voters";
		System.out.println(query);
		Cursor cur = db.rawQuery(query, null);
		try {
			if (cur != null && cur.moveToFirst()) {

				do {
					booths.add(cur.getString(0).trim());
				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
		} finally {
			cur.close();
		}
		return booths;
	}

	/**
	 * Returns only booths whose id appears as a boothid in voters, that is booths with at least
	 * one loaded voter, including yaditype as an int.
	 */
	public ArrayList<Booths> getBoothsForUpdate() {
		ArrayList<Booths> booths = new ArrayList<Booths>();
		String query = "select id,mvillage,boothno,assemblyno,yaditype from booths where ID in (SELECT  distinct(boothid) from voters)";
		Cursor cur = db.rawQuery(query, null);
		try {
			if (cur != null && cur.moveToFirst()) {

				do {
					Booths b = new Booths();
					b.setId(cur.getString(0));
					b.setVillage(cur.getString(1));
					b.setBoothno(cur.getString(2));
					b.setAssemblyno(cur.getString(3));
					b.setYaditype(cur.getInt(4));
					booths.add(b);
				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
		} finally {
			cur.close();
		}

		return booths;
	}

	/**
	 * Returns the ids of voters marked 'Voted' in one booth, joined through assemblyno and yadino,
	 * as a comma-separated string; no such voters gives "".
	 */
	public String getVoted(Booths b) {
		String voted = "";
		String query = "select v.id from booths b,voters v where v.assemblyno=b.assemblyno and v.yadino=b.yadino and b.boothno=? and v.assemblyno=? and voted='Voted'";
		System.out.println(query);
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(b.getBoothno()), String.valueOf(b.getAssemblyno()) });
		try {
			if (cur != null && cur.moveToFirst()) {

				do {
					// Each id is added with a leading comma: ids 5 and 9 give ",5,9".
					voted += "," + cur.getString(0);

				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
			// Drops the first comma, so ",5,9" becomes "5,9", the list form updateVoted accepts.
			if (voted.length() > 1)
				voted = voted.substring(1);
		} finally {
			cur.close();

		}
		return voted;
	}

	/**
	 * Marks the listed voters as 'Voted'; ids is a comma-separated list joined into the SQL text,
	 * and SQLite's case-insensitive table names make "Voters" the voters table. Errors are
	 * printed, not thrown.
	 */
	public void updateVoted(String ids) {
		String query = "update Voters set voted='Voted' where id in (" + ids + ")";
		System.out.println(query);
		try {
			db.execSQL(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the status of the last row in registration, or 0 when there are no rows or the read
	 * fails.
	 */
	public int getRegisterUser() {
		String query = "select status from registration";
		Cursor cur = db.rawQuery(query, null);
		int status = 0;
		System.out.println(query);
		try {
			if (cur != null && cur.moveToFirst()) {

				do {
					status = cur.getInt(0);
				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cur.close();
		return status;
	}

	/**
	 * Returns the last registration row formatted as name, phone number and email separated by
	 * "->", or "" when there are no rows.
	 */
	public String getRegisterUserInfo() {
		String registerUserInfo = "";
		String query = "select name,number,emailId from registration";
		Cursor cur = db.rawQuery(query, null);
		try {
			if (cur != null && cur.moveToFirst()) {

				do {
					registerUserInfo = "Name : " + cur.getString(0) + "->"
							+ "PhoneNo. : " + cur.getString(1) + "->"
							+ "EmailId : " + cur.getString(2);
				} while (cur.moveToNext());

			} else {
				Log.w("data", "data does not available");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return registerUserInfo;
	}
}
