/*
 * Defines the schema of the local SQLite database careman.db and the SQLiteOpenHelper subclass
 * that builds it. Each table is described by a CREATE TABLE string, followed by public constants
 * for its table and column names, so every DDL string and its constants must be kept in step. The
 * framework calls onCreate the first time the file is opened; it runs five create groups in a
 * fixed order, and each group catches its own SQL errors. Four delete methods drop groups of
 * tables, and deleteData runs all four before calling onCreate again to rebuild the schema without
 * rows.
 */
package de.fennorel.caremanorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import timber.log.Timber;

/**
 * Holds no open connection or other state of its own beyond what SQLiteOpenHelper keeps. Every
 * schema fact lives in static final strings, so the class can also serve as a name registry
 * without being instantiated.
 */
@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
public class CareManDBHelper extends SQLiteOpenHelper{
    // This tag is not used in this class.
    private static final String LOG_TAG = "DB";

    // SQLiteOpenHelper compares this number with the version stored in the database file. A higher
    // value here makes the framework call onUpgrade with the stored and new numbers, then record
    // the new number. A lower value makes the framework call onDowngrade, whose default throws, so
    // the number must only ever grow.
    public static final int DB_VERSION = 21;
    // Passed to the super constructor. The file lives in the app's private database directory, and
    // the same name always reopens the same file and its stored version.
    public static final String DB_NAME = "careman.db";
    // Declares a table whose columns are all TEXT, except ID, PATIENT, VON, NACH, BEIFAHRERDATEN
    // and STATUS, which are INTEGER. No FOREIGN KEY clause is declared, so SQLite checks no link
    // between the INTEGER columns and rows in other tables. AUTOINCREMENT keeps SQLite from
    // reusing an ID after its row is deleted. Dropping the table, as deleteOrderTables does, also
    // clears its sequence entry, so the next insert starts again at 1.
    @SuppressWarnings("SpellCheckingInspection")
    public static final String SQL_CREATE_ORDERS = "CREATE TABLE ORDERS(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "REHA TEXT, " +
            "LINIE TEXT, " +
            "HINFAHRT TEXT, " +
            "AUFTRAGNR TEXT, " +
            "EINSATZNR TEXT, " +
            "BEARBEITEN TEXT, " +
            "BELEGART TEXT, " +
            "TARIFZONE TEXT, " +
            "FAHRZEUG TEXT, " +
            "FAHRER TEXT, " +
            "BEIFAHRER TEXT, " +
            "TRANSPORTART TEXT, " +
            "WACHE TEXT, " +
            "KOSTENTRAEGER TEXT, " +
            "ALARM TEXT, " +
            "INFEKTION TEXT, " +
            "VERORDNUNGVORHANDEN TEXT, " +
            "DATUMVERORDNUNG TEXT, " +
            "BSNR TEXT, " +
            "VARZTNR TEXT, " +
            "INFEKTIONBEMERKUNG TEXT, " +
            "UDFCLIC1 TEXT, " +
            "UDFCLIC2 TEXT, " +
            "UDFCLIC3 TEXT, " +
            "UDFCLIC4 TEXT, " +
            "UDFCLIC5 TEXT, " +
            "PATIENT INTEGER, " +
            "DATUM TEXT, " +
            "TERMINART TEXT, " +
            "WUNSCHZEIT TEXT, " +
            "ABHOLTERMIN TEXT, " +
            "ANKUNFT TEXT, " +
            "AUSRUECKEN TEXT, " +
            "AUSR TEXT, " +
            "UEBERGABE TEXT, " +
            "BEMERKUNG TEXT, " +
            "VON INTEGER, " +
            "NACH INTEGER, " +
            "BEIFAHRERDATEN INTEGER, " +
            "STATUS INTEGER" +
            ");";
    // Each constant's text must equal a column name in SQL_CREATE_ORDERS. SQLite matches column
    // names case-insensitively, but a spelling difference makes any query built from the constant
    // fail with "no such column" at run time, not at compile time.
    public static final String TABLE_ORDERS = "ORDERS";
    public static final String ORDERS_COLUMN_ID = "ID";
    public static final String ORDERS_COLUMN_REHA = "REHA";
    public static final String ORDERS_COLUMN_LINIE = "LINIE";
    public static final String ORDERS_COLUMN_HINFAHRT = "HINFAHRT";
    public static final String ORDERS_COLUMN_AUFTRAGNR = "AUFTRAGNR";
    public static final String ORDERS_COLUMN_EINSATZNR = "EINSATZNR";
    public static final String ORDERS_COLUMN_BEARBEITEN = "BEARBEITEN";
    public static final String ORDERS_COLUMN_BELEGART = "BELEGART";
    public static final String ORDERS_COLUMN_TARIFZONE = "TARIFZONE";
    public static final String ORDERS_COLUMN_FAHRZEUG = "FAHRZEUG";
    public static final String ORDERS_COLUMN_FAHRER = "FAHRER";
    public static final String ORDERS_COLUMN_BEIFAHRER = "BEIFAHRER";
    public static final String ORDERS_COLUMN_TRANSPORTART = "TRANSPORTART";
    public static final String ORDERS_COLUMN_WACHE = "WACHE";
    public static final String ORDERS_COLUMN_KOSTENTRAEGER = "KOSTENTRAEGER";
    public static final String ORDERS_COLUMN_ALARM = "ALARM";
    public static final String ORDERS_COLUMN_INFEKTION = "INFEKTION";
    public static final String ORDERS_COLUMN_VERORDNUNGVORHANDEN = "VERORDNUNGVORHANDEN";
    public static final String ORDERS_COLUMN_DATUMVERORDNUNG = "DATUMVERORDNUNG";
    public static final String ORDERS_COLUMN_BSNR = "BSNR";
    public static final String ORDERS_COLUMN_VARZTNR = "VARZTNR";
    // The constant name has an underscore, but the stored column name INFEKTIONBEMERKUNG has none.
    public static final String ORDERS_COLUMN_INFEKTION_BEMERKUNG = "INFEKTIONBEMERKUNG";
    // These map to UDFCLIC1 through UDFCLIC5 with no underscores. COREDATA spells its similar
    // columns UDF_CLIC_1 and so on, so the constants of one table cannot be used for the other.
    public static final String ORDERS_COLUMN_UDF_CLIC_1 = "UDFCLIC1";
    public static final String ORDERS_COLUMN_UDF_CLIC_2 = "UDFCLIC2";
    public static final String ORDERS_COLUMN_UDF_CLIC_3 = "UDFCLIC3";
    public static final String ORDERS_COLUMN_UDF_CLIC_4 = "UDFCLIC4";
    public static final String ORDERS_COLUMN_UDF_CLIC_5 = "UDFCLIC5";
    public static final String ORDERS_COLUMN_PATIENT = "PATIENT";
    public static final String ORDERS_COLUMN_DATUM = "DATUM";
    public static final String ORDERS_COLUMN_TERMINART = "TERMINART";
    public static final String ORDERS_COLUMN_WUNSCHZEIT = "WUNSCHZEIT";
    public static final String ORDERS_COLUMN_ABHOLTERMIN = "ABHOLTERMIN";
    public static final String ORDERS_COLUMN_ANKUNFT = "ANKUNFT";
    public static final String ORDERS_COLUMN_AUSRUECKEN = "AUSRUECKEN";
    public static final String ORDERS_COLUMN_AUSR = "AUSR";
    public static final String ORDERS_COLUMN_UEBERGABE = "UEBERGABE";
    public static final String ORDERS_COLUMN_BEMERKUNG = "BEMERKUNG";
    public static final String ORDERS_COLUMN_VON = "VON";
    public static final String ORDERS_COLUMN_NACH = "NACH";
    public static final String ORDERS_COLUMN_BEIFAHRERDATEN = "BEIFAHRERDATEN";
    public static final String ORDERS_COLUMN_STATUS = "STATUS";

    // Follows the pattern of most reference tables here: an autoincrement ID plus NUMMER stored as
    // TEXT. A NUMMER such as "10" therefore sorts before "9" in an ORDER BY unless it is cast to
    // INTEGER.
    public static final String SQL_CREATE_FAHRZEUGE = "CREATE TABLE FAHRZEUGE(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT, " +
            "KENNZEICHEN TEXT" +
            ");";
    public static final String TABLE_FAHRZEUGE = "FAHRZEUGE";
    // Every table except GPS, COREDATA, the two options tables, DEBUG and MESSAGES names its key
    // column ID. In a join, that column has to be qualified with the table name, or SQLite reports
    // an ambiguous column.
    public static final String FAHRZEUGE_COLUMN_ID = "ID";
    public static final String FAHRZEUGE_COLUMN_NUMMER = "NUMMER";
    public static final String FAHRZEUGE_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";
    public static final String FAHRZEUGE_COLUMN_KENNZEICHEN = "KENNZEICHEN";

    // The columns are NUMMER, VORNAME and NACHNAME, in that order. PATIENT and PATIENTENCORE put
    // NACHNAME before VORNAME, so code that reads by column index has to check the order for each
    // table.
    public static final String SQL_CREATE_MITARBEITERDATEN = "CREATE TABLE MITARBEITERDATEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "VORNAME TEXT, " +
            "NACHNAME TEXT" +
            ");";
    public static final String TABLE_MITARBEITERDATEN = "MITARBEITERDATEN";
    public static final String MITARBEITERDATEN_COLUMN_ID = "ID";
    public static final String MITARBEITERDATEN_COLUMN_NUMMER = "NUMMER";
    public static final String MITARBEITERDATEN_COLUMN_VORNAME = "VORNAME";
    public static final String MITARBEITERDATEN_COLUMN_NACHNAME = "NACHNAME";

    // TRANSPORTARTEN and the four P302 tables below share the same three columns, ID, NUMMER and
    // BEZEICHNUNG. Only the table name tells them apart.
    public static final String SQL_CREATE_TRANSPORTARTEN = "CREATE TABLE TRANSPORTARTEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT" +
            ");";
    public static final String TABLE_TRANSPORTARTEN = "TRANSPORTARTEN";
    public static final String TRANSPORTARTEN_COLUMN_ID = "ID";
    public static final String TRANSPORTARTEN_COLUMN_NUMMER = "NUMMER";
    public static final String TRANSPORTARTEN_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";

    // Created and dropped with the core group, so deleteCoreTables removes its rows together with
    // COREDATA and the other reference tables.
    public static final String SQL_CREATE_P302TARTEN = "CREATE TABLE P302TARTEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT" +
            ");";
    public static final String TABLE_P302TARTEN = "P302TARTEN";
    public static final String P302TARTEN_COLUMN_ID = "ID";
    public static final String P302TARTEN_COLUMN_NUMMER = "NUMMER";
    public static final String P302TARTEN_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";

    public static final String SQL_CREATE_P302AUSPRGGEN = "CREATE TABLE P302AUSPRGGEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT" +
            ");";
    public static final String TABLE_P302AUSPRGGEN = "P302AUSPRGGEN";
    public static final String P302AUSPRGGEN_COLUMN_ID = "ID";
    public static final String P302AUSPRGGEN_COLUMN_NUMMER = "NUMMER";
    public static final String P302AUSPRGGEN_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";

    public static final String SQL_CREATE_P302VSTATI = "CREATE TABLE P302VSTATI(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT" +
            ");";
    public static final String TABLE_P302VSTATI = "P302VSTATI";
    public static final String P302VSTATI_COLUMN_ID = "ID";
    public static final String P302VSTATI_COLUMN_NUMMER = "NUMMER";
    public static final String P302VSTATI_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";

    public static final String SQL_CREATE_P302GENEHMARTEN = "CREATE TABLE P302GENEHMARTEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT" +
            ");";
    public static final String TABLE_P302GENEHMARTEN = "P302GENEHMARTEN";
    public static final String P302GENEHMARTEN_COLUMN_ID = "ID";
    public static final String P302GENEHMARTEN_COLUMN_NUMMER = "NUMMER";
    public static final String P302GENEHMARTEN_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";

    // Shaped like the P302 tables, except the text column is NAME, not BEZEICHNUNG. Code shared
    // across the reference tables has to use LINIESTATUSKENNZEICHEN_COLUMN_NAME here.
    public static final String SQL_CREATE_LINIESTATUSKENNZEICHEN = "CREATE TABLE LINIESTATUSKENNZEICHEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "NAME TEXT" +
            ");";
    public static final String TABLE_LINIESTATUSKENNZEICHEN = "LINIESTATUSKENNZEICHEN";
    public static final String LINIESTATUSKENNZEICHEN_COLUMN_ID = "ID";
    public static final String LINIESTATUSKENNZEICHEN_COLUMN_NUMMER = "NUMMER";
    public static final String LINIESTATUSKENNZEICHEN_COLUMN_NAME = "NAME";

    // All seven columns are TEXT, including FOLGE, STARTWZ and ENDEWZ. Any numeric or time
    // comparison on them is done as a string comparison unless the query casts the value.
    public static final String SQL_CREATE_FMSDATEN = "CREATE TABLE FMSDATEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT, " +
            "FOLGE TEXT, " +
            "ERLEDIGUNG TEXT, " +
            "STARTWZ TEXT, " +
            "ENDEWZ TEXT" +
            ");";
    public static final String TABLE_FMSDATEN = "FMSDATEN";
    public static final String FMSDATEN_COLUMN_ID = "ID";
    public static final String FMSDATEN_COLUMN_NUMMER = "NUMMER";
    public static final String FMSDATEN_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";
    public static final String FMSDATEN_COLUMN_FOLGE = "FOLGE";
    public static final String FMSDATEN_COLUMN_ERLEDIGUNG = "ERLEDIGUNG";
    public static final String FMSDATEN_COLUMN_STARTWZ = "STARTWZ";
    public static final String FMSDATEN_COLUMN_ENDEWZ = "ENDEWZ";

    public static final String SQL_CREATE_WACHEN = "CREATE TABLE WACHEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT" +
            ");";
    public static final String TABLE_WACHEN = "WACHEN";
    public static final String WACHEN_COLUMN_ID = "ID";
    public static final String WACHEN_COLUMN_NUMMER = "NUMMER";
    public static final String WACHEN_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";

    // Shares exactly the column set of KOSTENTRAEGER: NUMMER, NAME1, NAME2, STRASSE, PLZ, ORT and
    // ORTSTEIL. Both belong to the core group.
    public static final String SQL_CREATE_ZUSATZADRESSEN = "CREATE TABLE ZUSATZADRESSEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "NAME1 TEXT, " +
            "NAME2 TEXT, " +
            "STRASSE TEXT, " +
            "PLZ TEXT, " +
            "ORT TEXT, " +
            "ORTSTEIL TEXT" +
            ");";
    public static final String TABLE_ZUSATZADRESSEN = "ZUSATZADRESSEN";
    public static final String ZUSATZADRESSEN_COLUMN_ID = "ID";
    public static final String ZUSATZADRESSEN_COLUMN_NUMMER = "NUMMER";
    public static final String ZUSATZADRESSEN_COLUMN_NAME1 = "NAME1";
    public static final String ZUSATZADRESSEN_COLUMN_NAME2 = "NAME2";
    public static final String ZUSATZADRESSEN_COLUMN_STRASSE = "STRASSE";
    public static final String ZUSATZADRESSEN_COLUMN_PLZ = "PLZ";
    public static final String ZUSATZADRESSEN_COLUMN_ORT = "ORT";
    public static final String ZUSATZADRESSEN_COLUMN_ORTSTEIL = "ORTSTEIL";

    // Coordinates are TEXT columns. A double such as 52.52 is stored as the string "52.52", so
    // range filters need CAST(LATITUDE AS REAL). Otherwise, for example, "9.5" compares greater
    // than "10.2".
    public static final String SQL_CREATE_LOCATION = "CREATE TABLE LOCATION(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "BEMERKUNG TEXT, " +
            "BEZEICHNUNG1 TEXT, " +
            "BEZEICHNUNG2 TEXT, " +
            "STRASSE TEXT, " +
            "PLZ TEXT, " +
            "ORT TEXT, " +
            "ORTSTEIL TEXT, " +
            "ZUSATZ TEXT, " +
            "LONGITUDE TEXT, " +
            "LATITUDE TEXT" +
            ");";
    public static final String TABLE_LOCATION = "LOCATION";
    public static final String LOCATION_COLUMN_ID = "ID";
    public static final String LOCATION_COLUMN_BEMERKUNG = "BEMERKUNG";
    public static final String LOCATION_COLUMN_BEZEICHNUNG1 = "BEZEICHNUNG1";
    public static final String LOCATION_COLUMN_BEZEICHNUNG2 = "BEZEICHNUNG2";
    public static final String LOCATION_COLUMN_STRASSE = "STRASSE";
    public static final String LOCATION_COLUMN_PLZ = "PLZ";
    public static final String LOCATION_COLUMN_ORT = "ORT";
    public static final String LOCATION_COLUMN_ORTSTEIL = "ORTSTEIL";
    public static final String LOCATION_COLUMN_ZUSATZ = "ZUSATZ";
    public static final String LOCATION_COLUMN_LONGITUDE = "LONGITUDE";
    public static final String LOCATION_COLUMN_LATITUDE = "LATITUDE";

    // Belongs to the order group. It is created by createOrderTables and dropped by
    // deleteOrderTables, while the similar PATIENTENCORE belongs to the core group.
    public static final String SQL_CREATE_PATIENT = "CREATE TABLE PATIENT(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "NACHNAME TEXT, " +
            "VORNAME TEXT, " +
            "STRASSE TEXT, " +
            "PLZ TEXT, " +
            "ORT TEXT, " +
            "ORTSTEIL TEXT, " +
            "ZUSATZ TEXT, " +
            "TELEFON TEXT, " +
            "EIGENANTEIL TEXT, " +
            "EIGENANTEILBEZAHLT TEXT, " +
            "GEBURTSTAG TEXT, " +
            "VERSNR TEXT, " +
            "VERSSTATUS TEXT, " +
            "LONGITUDE TEXT, " +
            "LATITUDE TEXT" +
            ");";
    // GEBURTSTAG here corresponds to GEBTAG in PATIENTENCORE, and VERSSTATUS to VSTATUS, so the
    // two patient tables cannot share column constants.
    public static final String TABLE_PATIENT = "PATIENT";
    public static final String PATIENT_COLUMN_ID = "ID";
    public static final String PATIENT_COLUMN_NUMMER = "NUMMER";
    public static final String PATIENT_COLUMN_NACHNAME = "NACHNAME";
    public static final String PATIENT_COLUMN_VORNAME = "VORNAME";
    public static final String PATIENT_COLUMN_STRASSE = "STRASSE";
    public static final String PATIENT_COLUMN_PLZ = "PLZ";
    public static final String PATIENT_COLUMN_ORT = "ORT";
    public static final String PATIENT_COLUMN_ORTSTEIL = "ORTSTEIL";
    public static final String PATIENT_COLUMN_ZUSATZ = "ZUSATZ";
    public static final String PATIENT_COLUMN_TELEFON = "TELEFON";
    public static final String PATIENT_COLUMN_EIGENANTEIL = "EIGENANTEIL";
    public static final String PATIENT_COLUMN_EIGENANTEIL_BEZAHLT = "EIGENANTEILBEZAHLT";
    public static final String PATIENT_COLUMN_GEBURTSTAG = "GEBURTSTAG";
    public static final String PATIENT_COLUMN_VERSNR = "VERSNR";
    public static final String PATIENT_COLUMN_VERSSTATUS = "VERSSTATUS";
    public static final String PATIENT_COLUMN_LONGITUDE = "LONGITUDE";
    public static final String PATIENT_COLUMN_LATITUDE = "LATITUDE";

    // Belongs to the core group. Its birthday column is GEBTAG, it adds GESCHLECHT, EAVERPFL and
    // EABEFREITBISZUM, and it has no coordinates or telephone column.
    public static final String SQL_CREATE_PATIENTENCORE = "CREATE TABLE PATIENTENCORE(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "NACHNAME TEXT, " +
            "VORNAME TEXT, " +
            "STRASSE TEXT, " +
            "PLZ TEXT, " +
            "ORT TEXT, " +
            "ORTSTEIL TEXT, " +
            "GEBTAG TEXT, " +
            "GESCHLECHT TEXT, " +
            "VSTATUS TEXT, " +
            "VERSNR TEXT, " +
            "EAVERPFL TEXT, " +
            "EABEFREITBISZUM TEXT" +
            ");";
    public static final String TABLE_PATIENTENCORE = "PATIENTENCORE";
    public static final String PATIENTENCORE_COLUMN_ID = "ID";
    public static final String PATIENTENCORE_COLUMN_NUMMER = "NUMMER";
    public static final String PATIENTENCORE_COLUMN_NACHNAME = "NACHNAME";
    public static final String PATIENTENCORE_COLUMN_VORNAME = "VORNAME";
    public static final String PATIENTENCORE_COLUMN_STRASSE = "STRASSE";
    public static final String PATIENTENCORE_COLUMN_PLZ = "PLZ";
    public static final String PATIENTENCORE_COLUMN_ORT = "ORT";
    public static final String PATIENTENCORE_COLUMN_ORTSTEIL = "ORTSTEIL";
    public static final String PATIENTENCORE_COLUMN_GEBTAG = "GEBTAG";
    public static final String PATIENTENCORE_COLUMN_GESCHLECHT = "GESCHLECHT";
    public static final String PATIENTENCORE_COLUMN_VSTATUS = "VSTATUS";
    public static final String PATIENTENCORE_COLUMN_VERSNR = "VERSNR";
    public static final String PATIENTENCORE_COLUMN_EAVERPFL = "EAVERPFL";
    public static final String PATIENTENCORE_COLUMN_EABEFREITBISZUM = "EABEFREITBISZUM";

    // PASTID is a TEXT column separate from the autoincrement ID, so the two numbering schemes are
    // independent. SORT is TEXT, so ORDER BY SORT puts "10" before "2". A numeric order needs
    // CAST(SORT AS INTEGER), which gives 2 then 10.
    public static final String SQL_CREATE_PAST = "CREATE TABLE PAST(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "PASTID TEXT, " +
            "BEZEICHNUNG1 TEXT, " +
            "BEZEICHNUNG2 TEXT, " +
            "BEMERKUNG TEXT, " +
            "STRASSE TEXT, " +
            "PLZ TEXT, " +
            "ORT TEXT, " +
            "ORTSTEIL TEXT, " +
            "ZEIT TEXT, " +
            "LAND TEXT, " +
            "LONGITUDE TEXT, " +
            "LATITUDE TEXT, " +
            "SORT TEXT, " +
            "EDITED TEXT, " +
            "TRANSPORTED TEXT, " +
            "ORDERNUMBER TEXT" +
            ");";
    public static final String TABLE_PAST = "PAST";
    public static final String PAST_COLUMN_ID = "ID";
    public static final String PAST_COLUMN_PAST_ID = "PASTID";
    public static final String PAST_COLUMN_BEZEICHNUNG1 = "BEZEICHNUNG1";
    public static final String PAST_COLUMN_BEZEICHNUNG2 = "BEZEICHNUNG2";
    public static final String PAST_COLUMN_BEMERKUNG = "BEMERKUNG";
    public static final String PAST_COLUMN_STRASSE = "STRASSE";
    public static final String PAST_COLUMN_PLZ = "PLZ";
    public static final String PAST_COLUMN_ORT = "ORT";
    public static final String PAST_COLUMN_ORTSTEIL = "ORTSTEIL";
    public static final String PAST_COLUMN_ZEIT = "ZEIT";
    public static final String PAST_COLUMN_LAND = "LAND";
    public static final String PAST_COLUMN_LONGITUDE = "LONGITUDE";
    public static final String PAST_COLUMN_LATITUDE = "LATITUDE";
    public static final String PAST_COLUMN_SORT = "SORT";
    public static final String PAST_COLUMN_EDITED = "EDITED";
    public static final String PAST_COLUMN_TRANSPORTED = "TRANSPORTED";
    // The constant is named ORDER, but the column text is ORDERNUMBER.
    public static final String PAST_COLUMN_ORDER = "ORDERNUMBER";

    // Created as the last statement of createOrderTables, yet deleteOrderTables does not drop it.
    // After deleteData, its rows remain. The rebuild then creates ORDERS, LOCATION, PATIENT and
    // PAST, and the CREATE for CODRIVER throws because the table exists; the catch ends that group
    // quietly.
    public static final String SQL_CREATE_CODRIVER = "CREATE TABLE CODRIVER(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NACHNAME TEXT, " +
            "VORNAME TEXT, " +
            "STRASSE TEXT, " +
            "PLZ TEXT, " +
            "ORT TEXT, " +
            "ORTSTEIL TEXT, " +
            "LONGITUTE TEXT, " +
            "LATITUTE TEXT, " +
            "ABHOLEN TEXT, " +
            "ABLIEFERN TEXT, " +
            "ABGEHOLT TEXT, " +
            "ABGELIEFERT TEXT, " +
            "BRING TEXT, " +
            "GET TEXT" +
            ");";
    public static final String TABLE_CODRIVER = "CODRIVER";
    public static final String CODRIVER_COLUMN_ID = "ID";
    public static final String CODRIVER_COLUMN_NACHNAME = "NACHNAME";
    public static final String CODRIVER_COLUMN_VORNAME = "VORNAME";
    public static final String CODRIVER_COLUMN_STRASSE = "STRASSE";
    public static final String CODRIVER_COLUMN_PLZ = "PLZ";
    public static final String CODRIVER_COLUMN_ORT = "ORT";
    public static final String CODRIVER_COLUMN_ORTSTEIL = "ORTSTEIL";
    // These constants hold the column names exactly as spelled in SQL_CREATE_CODRIVER, LONGITUTE
    // and LATITUTE. Using LOCATION_COLUMN_LONGITUDE or PATIENT_COLUMN_LATITUDE against this table
    // gives "no such column".
    public static final String CODRIVER_COLUMN_LONGITUTE = "LONGITUTE";
    public static final String CODRIVER_COLUMN_LATITUTE = "LATITUTE";
    public static final String CODRIVER_COLUMN_ABHOLEN = "ABHOLEN";
    public static final String CODRIVER_COLUMN_ABLIEFERN = "ABLIEFERN";
    public static final String CODRIVER_COLUMN_ABGEHOLT = "ABGEHOLT";
    public static final String CODRIVER_COLUMN_ABGELIEFERT = "ABGELIEFERT";
    // The constant names say SHOW_BRING and SHOW_GET, but the columns are BRING and GET.
    public static final String CODRIVER_COLUMN_SHOW_BRING = "BRING";
    public static final String CODRIVER_COLUMN_SHOW_GET = "GET";

    public static final String SQL_CREATE_KOSTENTRAEGER = "CREATE TABLE KOSTENTRAEGER(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "NAME1 TEXT, " +
            "NAME2 TEXT, " +
            "STRASSE TEXT, " +
            "PLZ TEXT, " +
            "ORT TEXT, " +
            "ORTSTEIL TEXT" +
            ");";
    public static final String TABLE_KOSTENTRAEGER = "KOSTENTRAEGER";
    public static final String KOSTENTRAEGER_COLUMN_ID = "ID";
    public static final String KOSTENTRAEGER_COLUMN_NUMMER = "NUMMER";
    public static final String KOSTENTRAEGER_COLUMN_NAME1 = "NAME1";
    public static final String KOSTENTRAEGER_COLUMN_NAME2 = "NAME2";
    public static final String KOSTENTRAEGER_COLUMN_STRASSE = "STRASSE";
    public static final String KOSTENTRAEGER_COLUMN_PLZ = "PLZ";
    public static final String KOSTENTRAEGER_COLUMN_ORT = "ORT";
    public static final String KOSTENTRAEGER_COLUMN_ORTSTEIL = "ORTSTEIL";

    // Declares no key column, so rows are addressed only through SQLite's implicit rowid, and
    // nothing limits the table to one row. Every setting is TEXT, so values such as
    // MINTIMEINMILLIS or HTTPCONNECTIONTIMEOUT have to be parsed into numbers after reading.
    public static final String SQL_CREATE_GPS =  "CREATE TABLE GPS("+
                "SENDEN TEXT, " +
                "DATENSCHUTZOPTION TEXT, " +
                "WAP TEXT, " +
                "MINORIENTATION TEXT, " +
                "MAXORIENTATION TEXT, " +
                "MINDISTANCE TEXT, " +
                "MAXDISTANCE TEXT, " +
                "MINTIMEINMILLIS TEXT, " +
                "MAXTIMEINMILLIS TEXT, " +
                "ABSOLUTETIMEINMILLIS TEXT, " +
                "MAXACCOURACYMETERS TEXT, " +
                "DISTANCEACCOURACYFAKTOR TEXT, " +
                "LOCATIONPROVIDERINTERVAL TEXT, " +
                "LOCATIONPROVIDERCRITERIA TEXT, " +
                "HTTPCONNECTIONTIMEOUT TEXT, " +
                    "HTTPDATATIMEOUT TEXT" +
                ");";
    // These constants must follow the spelling of SQL_CREATE_GPS exactly, including
    // MAXACCOURACYMETERS and DISTANCEACCOURACYFAKTOR.
    public static final String TABLE_GPS = "GPS";
    public static final String GPS_COLUMN_SENDEN = "SENDEN";
    public static final String GPS_COLUMN_DATENSCHUTZOPTION = "DATENSCHUTZOPTION";
    public static final String GPS_COLUMN_WAP = "WAP";
    public static final String GPS_COLUMN_MINORIENTATION = "MINORIENTATION";
    public static final String GPS_COLUMN_MAXORIENTATION = "MAXORIENTATION";
    public static final String GPS_COLUMN_MINDISTANCE = "MINDISTANCE";
    public static final String GPS_COLUMN_MAXDISTANCE = "MAXDISTANCE";
    public static final String GPS_COLUMN_MINTIMEINMILLIS = "MINTIMEINMILLIS";
    public static final String GPS_COLUMN_MAXTIMEINMILLIS = "MAXTIMEINMILLIS";
    public static final String GPS_COLUMN_ABSOLUTETIMEINMILLIS = "ABSOLUTETIMEINMILLIS";
    public static final String GPS_COLUMN_MAXACCOURACYMETERS = "MAXACCOURACYMETERS";
    public static final String GPS_COLUMN_DISTANCEACCOURACYFAKTOR = "DISTANCEACCOURACYFAKTOR";
    public static final String GPS_COLUMN_LOCATIONPROVIDERINTERVAL = "LOCATIONPROVIDERINTERVAL";
    public static final String GPS_COLUMN_LOCATIONPROVIDERCRITERIA = "LOCATIONPROVIDERCRITERIA";
    public static final String GPS_COLUMN_HTTPCONNECTIONTIMEOUT = "HTTPCONNECTIONTIMEOUT";
    public static final String GPS_COLUMN_HTTPDATATIMEOUT = "HTTPDATATIMEOUT";

    // Unlike the other NUMMER/BEZEICHNUNG tables, TARIFZONEN adds a BELEGART column, so one zone
    // NUMMER may appear once per BELEGART value.
    public static final String SQL_CREATE_TARIFZONEN = "CREATE TABLE TARIFZONEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "BELEGART TEXT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT" +
            ");";
    public static final String TABLE_TARIFZONEN = "TARIFZONEN";
    public static final String TARIFZONEN_COLUMN_ID = "ID";
    public static final String TARIFZONEN_COLUMN_BELEGART = "BELEGART";
    public static final String TARIFZONEN_COLUMN_NUMMER = "NUMMER";
    public static final String TARIFZONEN_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";

    public static final String SQL_CREATE_BELEGARTEN = "CREATE TABLE BELEGARTEN(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "NUMMER TEXT, " +
            "BEZEICHNUNG TEXT"+
            ");";
    public static final String TABLE_BELEGARTEN = "BELEGARTEN";
    public static final String BELEGARTEN_COLUMN_ID = "ID";
    public static final String BELEGARTEN_COLUMN_NUMMER = "NUMMER";
    public static final String BELEGARTEN_COLUMN_BEZEICHNUNG = "BEZEICHNUNG";

    // Has no key column, like GPS, so nothing stops several rows from existing. The first
    // statement of createCoredataTables creates it, so if COREDATA already exists, the whole core
    // group stops at once.
    public static final String SQL_CREATE_COREDATA = "CREATE TABLE COREDATA("+
            "URL TEXT, " +
            "SCHICHT TEXT, " +
            "SCHICHTSENDEN TEXT, " +
            "SATZART TEXT, " +
            "STDFAHRZEUG TEXT, " +
            "STDFAHRER TEXT, " +
            "STATUSFRAGE TEXT, " +
            "STATUSQUITTUNG TEXT, " +
            "KMABFRAGE TEXT, " +
            "BEARBEITEN TEXT, " +
            "UDF_CLIC_1 TEXT, " +
            "UDF_CLIC_2 TEXT, " +
            "UDF_CLIC_3 TEXT, " +
            "UDF_CLIC_4 TEXT, " +
            "UDF_CLIC_5 TEXT, " +
            "SIGNATURE_INFO TEXT, " +
            "AUTH_SERVER TEXT, " +
            "AUTH_DAYS TEXT, " +
            "LOGIN_REQUIRED TEXT, " +
            "PASSWORT TEXT, " +
            "LIZENZ TEXT"+
            ");";
    // The UDF_CLIC constants here keep their underscores in the column text (UDF_CLIC_1), unlike
    // the UDFCLIC1 columns of ORDERS and the two options tables.
    public static final String TABLE_COREDATA = "COREDATA";
    public static final String COREDATA_COLUMN_URL = "URL";
    public static final String COREDATA_COLUMN_SCHICHT = "SCHICHT";
    public static final String COREDATA_COLUMN_SCHICHT_SENDEN = "SCHICHTSENDEN";
    public static final String COREDATA_COLUMN_SATZART = "SATZART";
    public static final String COREDATA_COLUMN_STDFAHRZEUG = "STDFAHRZEUG";
    public static final String COREDATA_COLUMN_STDFAHRER = "STDFAHRER";
    public static final String COREDATA_COLUMN_STATUSFRAGE = "STATUSFRAGE";
    public static final String COREDATA_COLUMN_STATUSQUITTUNG = "STATUSQUITTUNG";
    public static final String COREDATA_COLUMN_KMABFRAGE = "KMABFRAGE";
    public static final String COREDATA_COLUMN_BEARBEITEN = "BEARBEITEN";
    public static final String COREDATA_COLUMN_UDF_CLIC_1 = "UDF_CLIC_1";
    public static final String COREDATA_COLUMN_UDF_CLIC_2 = "UDF_CLIC_2";
    public static final String COREDATA_COLUMN_UDF_CLIC_3 = "UDF_CLIC_3";
    public static final String COREDATA_COLUMN_UDF_CLIC_4 = "UDF_CLIC_4";
    public static final String COREDATA_COLUMN_UDF_CLIC_5 = "UDF_CLIC_5";
    public static final String COREDATA_COLUMN_SIGNATURE_INFO = "SIGNATURE_INFO";
    public static final String COREDATA_COLUMN_AUTH_SERVER = "AUTH_SERVER";
    public static final String COREDATA_COLUMN_AUTH_DAYS = "AUTH_DAYS";
    public static final String COREDATA_COLUMN_LOGIN_REQUIRED = "LOGIN_REQUIRED";
    public static final String COREDATA_COLUMN_PASSWORT = "PASSWORT";
    public static final String COREDATA_COLUMN_LIZENZ = "LIZENZ";

    // Holds only an autoincrement ID and a TEXT CONTENT. Only createOtherTables and
    // deleteOtherTables touch it, so it is rebuilt independently of the other groups.
    @SuppressWarnings("SpellCheckingInspection")
    public static final String SQL_CREATE_OUTSTANDING_MESSAGES = "CREATE TABLE OUTSTANDINGMESSAGES(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "CONTENT TEXT" +
            ");";
    public static final String TABLE_OUTSTANDING_MESSAGES = "OUTSTANDINGMESSAGES";
    public static final String OUTSTANDING_MESSAGES_COLUMN_ID = "ID";
    public static final String OUTSTANDING_MESSAGES_COLUMN_CONTENT = "CONTENT";

    // The key is named _id, the column name Android's CursorAdapter requires of a cursor. No
    // delete method drops this table, so its rows survive deleteData; the CREATE in the following
    // onCreate fails on the existing table and is swallowed.
    public static final String SQL_CREATE_DEBUG = "CREATE TABLE DEBUG(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "MESSAGE TEXT" +
            ");";
    public static final String TABLE_DEBUG = "DEBUG";
    public static final String DEBUG_ID = "_id";
    public static final String DEBUG_MESSAGE = "MESSAGE";

    // An insert that omits AT gets the local time as text, for example "2000-01-01 14:00:00" when
    // UTC is 12:00 and the device is at UTC+2. The DATETIME declaration gives the column NUMERIC
    // affinity, but such a string is kept as text, and its fixed layout sorts chronologically.
    public static final String SQL_CREATE_MESSAGES = "CREATE TABLE MESSAGES(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "MESSAGE TEXT, " +
            "SOURCE TEXT, " +
            "AT DATETIME DEFAULT (DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME'))" +
            ");";
    // The constant names differ from the column text: MESSAGES_TEXT is MESSAGE, and MESSAGES_FROM
    // is SOURCE.
    public static final String TABLE_MESSAGES = "MESSAGES";
    public static final String MESSAGES_ID = "_id";
    public static final String MESSAGES_TEXT = "MESSAGE";
    public static final String MESSAGES_AT = "AT";
    public static final String MESSAGES_FROM = "SOURCE";

    // Has the same column list, in the same order, as SQL_CREATE_NEWORDEROPTIONS, and neither has
    // a key column. A column added to one needs adding to the other, and to both constant blocks,
    // to keep them alike.
    public static final String SQL_CREATE_EDITORDEROPTIONS = "CREATE TABLE EDITORDEROPTIONS("+
            "TARNR TEXT, " +
            "TZNR TEXT, " +
            "TANR TEXT, " +
            "PLANEINSATZDAT TEXT, " +
            "WUNSCHZEIT TEXT, " +
            "KFZNR TEXT, " +
            "FAHRERNR TEXT, " +
            "PERNR TEXT, " +
            "WACHNR TEXT, " +
            "PLANAUFNR TEXT, " +
            "PLANFGNAME1 TEXT, " +
            "PLANFGNAME2 TEXT, " +
            "PLANFGSTRASSE TEXT, " +
            "PLANFGPLZ TEXT, " +
            "PLANFGORT TEXT, " +
            "PLANFGORTSTEIL TEXT, " +
            "PLANFGGEBURTSTAG TEXT, " +
            "PLANFGVERSNR TEXT, " +
            "EIGENANTEIL TEXT, " +
            "EIGENANTEIL_BEZAHLT TEXT, " +
            "PLANP302VSTATUS TEXT, " +
            "PLANVONNAME1 TEXT, " +
            "PLANVONNAME2 TEXT, " +
            "PLANORTVON TEXT, " +
            "PLANVONPLZ TEXT, " +
            "PLANVONORT TEXT, " +
            "PLANVONORTSTEIL TEXT, " +
            "PLANBEM1 TEXT, " +
            "PLANNACHNAME1 TEXT, " +
            "PLANNACHNAME2 TEXT, " +
            "PLANORTNACH TEXT, " +
            "PLANNACHPLZ TEXT, " +
            "PLANNACHORT TEXT, " +
            "PLANNACHORTSTEIL TEXT, " +
            "PLANBEM2 TEXT, " +
            "KTRNR TEXT, " +
            "PLANTRAPO TEXT, " +
            "PLANDATVO TEXT, " +
            "PLANBSNRMANUELL TEXT, " +
            "PLANVARZTNRMANUELL TEXT, " +
            "PLANMEMO1 TEXT, " +
            "UDFCLIC1 TEXT, " +
            "UDFCLIC2 TEXT, " +
            "UDFCLIC3 TEXT, " +
            "UDFCLIC4 TEXT, " +
            "UDFCLIC5 TEXT" +
            ");";
    public static final String TABLE_EDITORDER_OPTIONS = "EDITORDEROPTIONS";
    public static final String EDITORDER_OPTIONS_COLUMN_TAR_NR = "TARNR";
    public static final String EDITORDER_OPTIONS_COLUMN_TZ_NR = "TZNR";
    public static final String EDITORDER_OPTIONS_COLUMN_TA_NR = "TANR";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_EINSATZ_DAT = "PLANEINSATZDAT";
    public static final String EDITORDER_OPTIONS_COLUMN_WUNSCHZEIT = "WUNSCHZEIT";
    public static final String EDITORDER_OPTIONS_COLUMN_KFZ_NR = "KFZNR";
    public static final String EDITORDER_OPTIONS_COLUMN_FAHRER_NR = "FAHRERNR";
    public static final String EDITORDER_OPTIONS_COLUMN_PER_NR = "PERNR";
    public static final String EDITORDER_OPTIONS_COLUMN_WACH_NR = "WACHNR";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_AUFNR = "PLANAUFNR";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_NAME1 = "PLANFGNAME1";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_NAME2 = "PLANFGNAME2";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_STRASSE = "PLANFGSTRASSE";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_PLZ = "PLANFGPLZ";
    // The column texts drop the constants' underscores: PLAN_FG_ORT becomes PLANFGORT.
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_ORT = "PLANFGORT";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_ORTSTEIL = "PLANFGORTSTEIL";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_GEBURTSTAG = "PLANFGGEBURTSTAG";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_VERSNR = "PLANFGVERSNR";
    // These two constants map to plain EIGENANTEIL and to EIGENANTEIL_BEZAHLT, with an underscore.
    // PATIENT's matching column is EIGENANTEILBEZAHLT, without one.
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_EIGENANTEIL = "EIGENANTEIL";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_FG_EIGENANTEIL_BEZAHLT = "EIGENANTEIL_BEZAHLT";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_P302_VSTATUS = "PLANP302VSTATUS";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_VON_NAME1 = "PLANVONNAME1";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_VON_NAME2 = "PLANVONNAME2";
    // ORT_VON maps to PLANORTVON, while ORT_VON_PLZ, ORT_VON_ORT and ORT_VON_ORTSTEIL map to
    // PLANVONPLZ, PLANVONORT and PLANVONORTSTEIL. The word order in the column text differs from
    // the constant names.
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_ORT_VON = "PLANORTVON";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_ORT_VON_PLZ = "PLANVONPLZ";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_ORT_VON_ORT = "PLANVONORT";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_ORT_VON_ORTSTEIL = "PLANVONORTSTEIL";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_BEM1 = "PLANBEM1";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_NACH_NAME1 = "PLANNACHNAME1";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_NACH_NAME2 = "PLANNACHNAME2";
    // Mirrors the VON group: ORT_NACH is PLANORTNACH, and the PLZ, ORT and ORTSTEIL constants map
    // to PLANNACHPLZ, PLANNACHORT and PLANNACHORTSTEIL.
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_ORT_NACH = "PLANORTNACH";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_ORT_NACH_PLZ = "PLANNACHPLZ";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_ORT_NACH_ORT = "PLANNACHORT";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_ORT_NACH_ORTSTEIL = "PLANNACHORTSTEIL";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_BEM2 = "PLANBEM2";
    public static final String EDITORDER_OPTIONS_COLUMN_KTR_NR = "KTRNR";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_TRAPO = "PLANTRAPO";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_DATVO = "PLANDATVO";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_BSNR_MANUELL = "PLANBSNRMANUELL";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_VARZTNR_MANUELL = "PLANVARZTNRMANUELL";
    public static final String EDITORDER_OPTIONS_COLUMN_PLAN_MEMO1 = "PLANMEMO1";
    public static final String EDITORDER_OPTIONS_COLUMN_UDF_CLIC_1 = "UDFCLIC1";
    public static final String EDITORDER_OPTIONS_COLUMN_UDF_CLIC_2 = "UDFCLIC2";
    public static final String EDITORDER_OPTIONS_COLUMN_UDF_CLIC_3 = "UDFCLIC3";
    public static final String EDITORDER_OPTIONS_COLUMN_UDF_CLIC_4 = "UDFCLIC4";
    public static final String EDITORDER_OPTIONS_COLUMN_UDF_CLIC_5 = "UDFCLIC5";

    // Created right after EDITORDEROPTIONS as the last statement of the core group. If any earlier
    // core CREATE throws, this table is never created.
    public static final String SQL_CREATE_NEWORDEROPTIONS = "CREATE TABLE NEWORDEROPTIONS("+
            "TARNR TEXT, " +
            "TZNR TEXT, " +
            "TANR TEXT, " +
            "PLANEINSATZDAT TEXT, " +
            "WUNSCHZEIT TEXT, " +
            "KFZNR TEXT, " +
            "FAHRERNR TEXT, " +
            "PERNR TEXT, " +
            "WACHNR TEXT, " +
            "PLANAUFNR TEXT, " +
            "PLANFGNAME1 TEXT, " +
            "PLANFGNAME2 TEXT, " +
            "PLANFGSTRASSE TEXT, " +
            "PLANFGPLZ TEXT, " +
            "PLANFGORT TEXT, " +
            "PLANFGORTSTEIL TEXT, " +
            "PLANFGGEBURTSTAG TEXT, " +
            "PLANFGVERSNR TEXT, " +
            "EIGENANTEIL TEXT, " +
            "EIGENANTEIL_BEZAHLT TEXT, " +
            "PLANP302VSTATUS TEXT, " +
            "PLANVONNAME1 TEXT, " +
            "PLANVONNAME2 TEXT, " +
            "PLANORTVON TEXT, " +
            "PLANVONPLZ TEXT, " +
            "PLANVONORT TEXT, " +
            "PLANVONORTSTEIL TEXT, " +
            "PLANBEM1 TEXT, " +
            "PLANNACHNAME1 TEXT, " +
            "PLANNACHNAME2 TEXT, " +
            "PLANORTNACH TEXT, " +
            "PLANNACHPLZ TEXT, " +
            "PLANNACHORT TEXT, " +
            "PLANNACHORTSTEIL TEXT, " +
            "PLANBEM2 TEXT, " +
            "KTRNR TEXT, " +
            "PLANTRAPO TEXT, " +
            "PLANDATVO TEXT, " +
            "PLANBSNRMANUELL TEXT, " +
            "PLANVARZTNRMANUELL TEXT, " +
            "PLANMEMO1 TEXT, " +
            "UDFCLIC1 TEXT, " +
            "UDFCLIC2 TEXT, " +
            "UDFCLIC3 TEXT, " +
            "UDFCLIC4 TEXT, " +
            "UDFCLIC5 TEXT" +
            ");";
    // Each value equals the matching EDITORDER_OPTIONS constant, so either set names the same
    // columns. The two sets stay separate only so that code reads as tied to one table.
    public static final String TABLE_NEWORDER_OPTIONS = "NEWORDEROPTIONS";
    public static final String NEWORDER_OPTIONS_COLUMN_TAR_NR = "TARNR";
    public static final String NEWORDER_OPTIONS_COLUMN_TZ_NR = "TZNR";
    public static final String NEWORDER_OPTIONS_COLUMN_TA_NR = "TANR";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_EINSATZ_DAT = "PLANEINSATZDAT";
    public static final String NEWORDER_OPTIONS_COLUMN_WUNSCHZEIT = "WUNSCHZEIT";
    public static final String NEWORDER_OPTIONS_COLUMN_KFZ_NR = "KFZNR";
    public static final String NEWORDER_OPTIONS_COLUMN_FAHRER_NR = "FAHRERNR";
    public static final String NEWORDER_OPTIONS_COLUMN_PER_NR = "PERNR";
    public static final String NEWORDER_OPTIONS_COLUMN_WACH_NR = "WACHNR";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_AUFNR = "PLANAUFNR";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_NAME1 = "PLANFGNAME1";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_NAME2 = "PLANFGNAME2";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_STRASSE = "PLANFGSTRASSE";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_PLZ = "PLANFGPLZ";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_ORT = "PLANFGORT";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_ORTSTEIL = "PLANFGORTSTEIL";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_GEBURTSTAG = "PLANFGGEBURTSTAG";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_VERSNR = "PLANFGVERSNR";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_EIGENANTEIL = "EIGENANTEIL";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_FG_EIGENANTEIL_BEZAHLT = "EIGENANTEIL_BEZAHLT";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_P302_VSTATUS = "PLANP302VSTATUS";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_VON_NAME1 = "PLANVONNAME1";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_VON_NAME2 = "PLANVONNAME2";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_ORT_VON = "PLANORTVON";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_ORT_VON_PLZ = "PLANVONPLZ";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_ORT_VON_ORT = "PLANVONORT";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_ORT_VON_ORTSTEIL = "PLANVONORTSTEIL";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_BEM1 = "PLANBEM1";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_NACH_NAME1 = "PLANNACHNAME1";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_NACH_NAME2 = "PLANNACHNAME2";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_ORT_NACH = "PLANORTNACH";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_ORT_NACH_PLZ = "PLANNACHPLZ";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_ORT_NACH_ORT = "PLANNACHORT";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_ORT_NACH_ORTSTEIL = "PLANNACHORTSTEIL";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_BEM2 = "PLANBEM2";
    public static final String NEWORDER_OPTIONS_COLUMN_KTR_NR = "KTRNR";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_TRAPO = "PLANTRAPO";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_DATVO = "PLANDATVO";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_BSNR_MANUELL = "PLANBSNRMANUELL";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_VARZTNR_MANUELL = "PLANVARZTNRMANUELL";
    public static final String NEWORDER_OPTIONS_COLUMN_PLAN_MEMO1 = "PLANMEMO1";
    public static final String NEWORDER_OPTIONS_COLUMN_UDF_CLIC_1 = "UDFCLIC1";
    public static final String NEWORDER_OPTIONS_COLUMN_UDF_CLIC_2 = "UDFCLIC2";
    public static final String NEWORDER_OPTIONS_COLUMN_UDF_CLIC_3 = "UDFCLIC3";
    public static final String NEWORDER_OPTIONS_COLUMN_UDF_CLIC_4 = "UDFCLIC4";
    public static final String NEWORDER_OPTIONS_COLUMN_UDF_CLIC_5 = "UDFCLIC5";

    // Passing null as the cursor factory makes the framework use its default cursors. The
    // constructor opens nothing; the file is created or opened, and onCreate or onUpgrade runs, on
    // the first getReadableDatabase or getWritableDatabase call.
    public CareManDBHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    // The framework calls this inside a transaction, only when the file has no stored version yet,
    // and deleteData calls it again after its drops. Each create helper catches its own errors, so
    // a failure in one group never stops the groups after it.
    @Override
    public void onCreate(SQLiteDatabase db){
        // The groups run in the order orders, core, chat, debug, other. A failure inside a group
        // skips only the rest of that group, never a later group.
        createOrderTables(db);
        createCoredataTables(db);
        createChatTables(db);
        createDebugTable(db);
        createOtherTables(db);
    }

    // Any error, such as the table already existing after deleteData, is swallowed without
    // logging. The method therefore returns normally whether or not DEBUG was created.
    public void createDebugTable(SQLiteDatabase db){
        try{
            db.execSQL(SQL_CREATE_DEBUG);
        }
        catch(Exception ignored){

        }
    }

    // Drops the 19 tables of the core group, which are the same tables createCoredataTables
    // creates. DROP TABLE IF EXISTS makes a missing table harmless, but there is no catch here, so
    // any other SQL error propagates to the caller and stops the drops after it.
    public void deleteCoreTables(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAHRZEUGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MITARBEITERDATEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSPORTARTEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_P302TARTEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_P302AUSPRGGEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_P302VSTATI);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_P302GENEHMARTEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINIESTATUSKENNZEICHEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FMSDATEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WACHEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ZUSATZADRESSEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATIENTENCORE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KOSTENTRAEGER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TARIFZONEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BELEGARTEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COREDATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EDITORDER_OPTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWORDER_OPTIONS);
    }

    // All 19 statements share one try. The first CREATE that throws skips every statement after
    // it. For example, if only FAHRZEUGE already existed, COREDATA is created, FAHRZEUGE throws,
    // and the remaining 17 tables, through NEWORDEROPTIONS, are left uncreated without any log
    // entry.
    public void createCoredataTables(SQLiteDatabase db){
        try{
            db.execSQL(SQL_CREATE_COREDATA);
            db.execSQL(SQL_CREATE_FAHRZEUGE);
            db.execSQL(SQL_CREATE_MITARBEITERDATEN);
            db.execSQL(SQL_CREATE_TRANSPORTARTEN);
            db.execSQL(SQL_CREATE_P302TARTEN);
            db.execSQL(SQL_CREATE_P302AUSPRGGEN);
            db.execSQL(SQL_CREATE_P302VSTATI);
            db.execSQL(SQL_CREATE_P302GENEHMARTEN);
            db.execSQL(SQL_CREATE_LINIESTATUSKENNZEICHEN);
            db.execSQL(SQL_CREATE_FMSDATEN);
            db.execSQL(SQL_CREATE_WACHEN);
            db.execSQL(SQL_CREATE_ZUSATZADRESSEN);
            db.execSQL(SQL_CREATE_PATIENTENCORE);
            db.execSQL(SQL_CREATE_KOSTENTRAEGER);
            db.execSQL(SQL_CREATE_GPS);
            db.execSQL(SQL_CREATE_TARIFZONEN);
            db.execSQL(SQL_CREATE_BELEGARTEN);
            db.execSQL(SQL_CREATE_EDITORDEROPTIONS);
            db.execSQL(SQL_CREATE_NEWORDEROPTIONS);
        }
        catch(Exception ignored){
        }
    }

    // Drops four of the five tables that createOrderTables creates; CODRIVER keeps its rows. Like
    // the other delete methods, it has no catch, so an error goes to the caller.
    public void deleteOrderTables(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATIENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAST);
    }

    // The five CREATEs run in order inside one try that swallows errors. For example, if PATIENT
    // already exists, ORDERS and LOCATION are created, and then PAST and CODRIVER are skipped.
    public void createOrderTables(SQLiteDatabase db){
        try{
            db.execSQL(SQL_CREATE_ORDERS);
            db.execSQL(SQL_CREATE_LOCATION);
            db.execSQL(SQL_CREATE_PATIENT);
            db.execSQL(SQL_CREATE_PAST);
            db.execSQL(SQL_CREATE_CODRIVER);
        }
        catch(Exception ignored){
        }
    }

    // Removes the MESSAGES table and its rows. The AT default comes back with the table when
    // createChatTables runs again.
    public void deleteChatTables(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
    }

    // The only create helper whose catch logs the exception, through Timber. An existing MESSAGES
    // table, for example, leaves an error entry but does not stop onCreate.
    public void createChatTables(SQLiteDatabase db){
        try{
            db.execSQL(SQL_CREATE_MESSAGES);
        }
        catch(Exception e){
            Timber.e(e);
        }
    }

    // Drops only OUTSTANDINGMESSAGES, and any rows it still holds are lost.
    public void deleteOtherTables(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OUTSTANDING_MESSAGES);
    }

    // Like the other create helpers, any error is ignored, here without logging.
    public void createOtherTables(SQLiteDatabase db){
        try{
            db.execSQL(SQL_CREATE_OUTSTANDING_MESSAGES);
        } catch(Exception ignored){}
    }

    // Drops in the order core, orders, chat, other, then rebuilds through onCreate. The shown
    // calls never drop DEBUG or CODRIVER, so their rows survive and their CREATE statements fail
    // quietly. This runs outside the framework's onCreate transaction, so a caller wanting
    // all-or-nothing behavior has to wrap the call in its own transaction.
    public void deleteData(SQLiteDatabase db){
        deleteCoreTables(db);
        deleteOrderTables(db);
        deleteChatTables(db);
        deleteOtherTables(db);
        onCreate(db);
    }

    // The framework calls this inside a transaction when DB_VERSION exceeds the stored version,
    // and commits the new number afterwards. With no statements here, an upgrade changes only the
    // stored number; every existing table keeps its columns and rows.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }
}
