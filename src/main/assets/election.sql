-- The app's database: schema and first rows. DBConnection.createDataBase runs this file once,
-- statement by statement (each ends with a semicolon at the end of a line).
-- voters has 51 columns: a list import fills them in this order and leaves 41-44, 46 and 47
-- (the fields the user enters) empty; 48 is voted. boothid holds the booth number.
CREATE TABLE voters (
  id INTEGER,
  assemblyno INTEGER,
  yadino INTEGER,
  SrNo INTEGER,
  boothid INTEGER,
  prarupid TEXT,
  vcardid TEXT,
  Room_No TEXT,
  eSurName TEXT,
  eName TEXT,
  eFather_Husband_Name TEXT,
  mSurName TEXT,
  mName TEXT,
  mFather_Husband_Name TEXT,
  sex TEXT,
  age INTEGER,
  eAddress TEXT,
  mAddress TEXT,
  neweaddress TEXT,
  newmaddress TEXT,
  evillage TEXT,
  mvillage TEXT,
  eboothname TEXT,
  mboothname TEXT,
  etaluka TEXT,
  mtaluka TEXT,
  eassemblyname TEXT,
  massemblyname TEXT,
  ewardname TEXT,
  mwardname TEXT,
  relation TEXT,
  dob TEXT,
  pincode TEXT,
  sectionno TEXT,
  esection TEXT,
  msection TEXT,
  photo TEXT,
  dubar TEXT DEFAULT '',
  familyid INTEGER DEFAULT 0,
  castid INTEGER DEFAULT 0,
  remarks TEXT DEFAULT '',
  mobno TEXT DEFAULT '',
  mrut TEXT DEFAULT '',
  prabhavshali TEXT DEFAULT '',
  pattabadal TEXT DEFAULT '',
  color TEXT DEFAULT 'white',
  karykartano TEXT DEFAULT '',
  email TEXT DEFAULT '',
  voted TEXT DEFAULT 'Non_Voted',
  updatedon TEXT DEFAULT '',
  status TEXT DEFAULT ''
);
CREATE TABLE temp_voters AS SELECT * FROM voters WHERE 0;
CREATE TABLE booths (id INTEGER PRIMARY KEY, evillage TEXT, mvillage TEXT, boothno INTEGER, assemblyno INTEGER,
  yadino INTEGER, yaditype INTEGER DEFAULT 1, eboothName TEXT, mboothName TEXT, etaluka TEXT, mtaluka TEXT);
CREATE TABLE color (color TEXT PRIMARY KEY, edescription TEXT, mdescription TEXT);
CREATE TABLE castt (id INTEGER PRIMARY KEY, ecast TEXT, mcast TEXT);
CREATE TABLE electiontype (electionType TEXT, enishani TEXT, mnishani TEXT);
CREATE TABLE electioninfo (eelectionname TEXT, melectionname TEXT);
CREATE TABLE memberinfo (emembername TEXT, mmembername TEXT);
CREATE TABLE activation (activated TEXT, activation_type INTEGER, cpuid TEXT);
CREATE TABLE applicationinfo (applicationid TEXT, prabhagno TEXT, eprabhagname TEXT, mprabhagname TEXT,
  online_booths TEXT, mobile_Sync TEXT, last_update TEXT, mobileno TEXT, electiontype TEXT, registeredto TEXT);
CREATE TABLE yadiinfo (yaditype INTEGER, eyaditype TEXT, myaditype TEXT);
CREATE TABLE registration (name TEXT, number TEXT, emailId TEXT, status TEXT);

INSERT INTO applicationinfo VALUES ('WARD12APP', '12', 'Shivaji Nagar 12', 'शिवाजी नगर १२',
  'true', 'true', '', '9800000012', '1', 'Ward 12 Office');
INSERT INTO yadiinfo VALUES (1, 'Voter List 2026', 'मतदार यादी २०२६');
INSERT INTO electiontype VALUES ('1', 'Kite', 'पतंग');
INSERT INTO electioninfo VALUES ('Municipal Election 2026', 'महानगरपालिका निवडणूक २०२६');
INSERT INTO memberinfo VALUES ('Asha Patil', 'आशा पाटील');
INSERT INTO activation VALUES ('FALSE', 2, '');
INSERT INTO booths VALUES (101, 'Shivaji Nagar', 'शिवाजी नगर', 101, 125, 1, 1, 'Zilla Parishad School Room 1', 'जिल्हा परिषद शाळा खोली १', 'Nashik', 'नाशिक');
INSERT INTO booths VALUES (102, 'Shivaji Nagar', 'शिवाजी नगर', 102, 125, 2, 1, 'Zilla Parishad School Room 2', 'जिल्हा परिषद शाळा खोली २', 'Nashik', 'नाशिक');
INSERT INTO booths VALUES (103, 'Gangapur', 'गंगापूर', 103, 125, 3, 1, 'Municipal School Gangapur', 'महानगरपालिका शाळा गंगापूर', 'Nashik', 'नाशिक');
INSERT INTO booths VALUES (104, 'Gangapur', 'गंगापूर', 104, 125, 4, 1, 'Community Hall Gangapur', 'समाज मंदिर गंगापूर', 'Nashik', 'नाशिक');
INSERT INTO color VALUES ('white', 'Not Set', 'निवडलेला नाही');
INSERT INTO color VALUES ('green', 'Supporter', 'समर्थक');
INSERT INTO color VALUES ('yellow', 'Undecided', 'अनिश्चित');
INSERT INTO color VALUES ('red', 'Opponent', 'विरोधक');
INSERT INTO color VALUES ('blue', 'Worker', 'कार्यकर्ता');
INSERT INTO castt VALUES (0, 'Not Set', 'निवडलेली नाही');
INSERT INTO castt VALUES (1, 'Maratha', 'मराठा');
INSERT INTO castt VALUES (2, 'Mali', 'माळी');
INSERT INTO castt VALUES (3, 'Dhangar', 'धनगर');
INSERT INTO castt VALUES (4, 'Other', 'इतर');
