/*
 * Drives the record API of a designed table through one lifecycle. It creates two records, lists
 * and searches them, and selects a calendar window. It then updates a record and reads its trace,
 * removes a trace line, duplicates a record, and finally removes one. The duplicate drops the
 * field marked not to duplicate and takes the next value of the unique field. A second test
 * creates a lot on a table whose childTableId is 0. Each test adds its tables, calls upgrade, and
 * removes its tables in finally, so a failed assertion still leaves nothing behind.
 */
package com.dorvedex.chronolist.business;

import static com.dorvedex.chronolist.test.AppTestSchema.designer;
import static com.dorvedex.chronolist.test.AppTestSchema.field;
import static com.dorvedex.chronolist.test.AppTestSchema.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvedex.chronolist.test.AppTestSchema;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The records of a table designed in the application: as the list, detail, trace and calendar views ask for them. */
public class DynamicTableBusinessTest {

	@BeforeClass
	public static void startTheApplicationSchema() throws Exception {
		AppTestSchema.start();
	}

	@Test
	public void theRecordsOfADesignedTableAreListedSearchedChangedDuplicatedTracedAndRemoved() throws Exception {
		CdsTableBusiness tables = new CdsTableBusiness(designer());
		// Drops a W2RDV left by an earlier run before a new table of that name is added.
		dropTable(tables);
		CdsTableFieldInfo libelle = field("LIBELLE", DataType.STRING, 50);
		// LIBELLE is traced, so its creation and its change appear in the trace below.
		libelle.setTraceItAPP(1);
		CdsTableFieldInfo note = field("NOTE", DataType.STRING, 40);
		// NOTE is left out of copies, and CODE gets a unique value; both matter in the duplicate
		// step.
		note.setDoNotDuplicate(1);
		CdsTableFieldInfo code = field("CODE", DataType.STRING, 10);
		code.setUnique(1);
		CdsTableInfo table = table("W2RDV", libelle, field("DEBUT", DataType.DATETIME, 0), field("FIN", DataType.DATETIME, 0), note, code);
		tables.add(table);
		tables.upgrade();
		try {
			DynamicTableBusiness rdv = new DynamicTableBusiness(designer(), table.getId());
			// getInitValues(null, false) gives a blank new record; further down, a stored record
			// with true gives a copy.
			DynamicTableInfo meeting = rdv.getInitValues(null, false);
			meeting.set("LIBELLE", "Réunion");
			// The month is 1-based here, so date(2026, 3, 10) is 10 March 2026 at 09:00.
			meeting.set("DEBUT", date(2026, 3, 10));
			meeting.set("FIN", date(2026, 3, 11));
			meeting.set("NOTE", "salle 2");
			meeting.set("CODE", "R009");
			rdv.add(meeting);
			DynamicTableInfo holidays = rdv.getInitValues(null, false);
			holidays.set("LIBELLE", "Congés");
			holidays.set("DEBUT", date(2026, 5, 1));
			holidays.set("FIN", date(2026, 5, 8));
			// Congés has no NOTE or CODE.
			rdv.add(holidays);

			// list and search
			rdv = new DynamicTableBusiness(designer(), table.getId());
			// Sorted by LIBELLE, so "Congés" comes before "Réunion".
			assertEquals("[Congés, Réunion]", libelles(rdv.getList("LIBELLE", null, false)));
			// A case-insensitive contains: "UNION" matches "Réunion" but not "Congés", so the
			// count is 1.
			assertEquals(1, rdv.count(new CxfCriteriaBuilder(new CxfCriteriaInfo("LIBELLE", CxfCriteriaInfo.OP_ICONTAINS, "UNION")).get()).intValue());
			// the entries the calendar asks for in March: from 7 days before to 8 days after the month
			CxfCriteriaBuilder march = new CxfCriteriaBuilder(new CxfCriteriaInfo("DEBUT", CxfCriteriaInfo.OP_LESS_OR_EQUAL, date(2026, 4, 8)));
			// The window is DEBUT up to 8 April and FIN from 22 February. Réunion (10 to 11 March)
			// falls inside; Congés starts on 1 May, after 8 April, so it stays out.
			march.addIndependent(new CxfCriteriaInfo("FIN", CxfCriteriaInfo.OP_GREATER_OR_EQUAL, date(2026, 2, 22)));
			assertEquals("[Réunion]", libelles(rdv.getList(null, march.get(), false)));

			// update, then the trace of the record: its creation and its change
			DynamicTableInfo stored = rdv.findById(meeting.getId(), false);
			stored.set("LIBELLE", "Réunion d'équipe");
			// Only LIBELLE is listed as changed.
			rdv.update(stored, Arrays.asList("LIBELLE"));
			assertEquals("Réunion d'équipe", rdv.findById(meeting.getId(), false).get("LIBELLE"));
			// The trace lines of this record are selected by parentId.
			List<DynamicTableInfo> trace = rdv.getTrace(new CxfCriteriaBuilder("parentId", meeting.getId()).get());
			assertEquals(2, trace.size());
			// Compared as sets, since the test does not assert the order of the two trace lines.
			assertEquals(new TreeSet<>(Arrays.asList("Réunion", "Réunion d'équipe")), new TreeSet<>(Arrays.asList(trace.get(0).get("LIBELLE"), trace.get(1).get("LIBELLE"))));
			// a line of the trace removed from the trace list (its requests carry executeOnTrace)
			DynamicTableBusiness traceList = new DynamicTableBusiness(designer(), table.getId());
			// With this flag in its context, remove works on the trace line instead of a record.
			traceList.getBusinessContext().put("executeOnTrace", "true");
			traceList.remove(trace.get(0));
			assertEquals(1, rdv.getTrace(new CxfCriteriaBuilder("parentId", meeting.getId()).get()).size());

			// duplicate: the values of the record, except the field not to duplicate
			DynamicTableInfo copy = rdv.getInitValues(rdv.findById(meeting.getId(), false), true);
			// The copy keeps the renamed LIBELLE, while NOTE is null because that field is not
			// duplicated.
			assertEquals("Réunion d'équipe", copy.get("LIBELLE"));
			assertNull(copy.get("NOTE"));
			// the next free value of the unique field goes to the copy
			Map<String, String> next = rdv.getNextDuplicateValues(copy);
			// The test expects R009 to be followed by R010.
			assertEquals("R010", next.get("CODE"));
			copy.set("CODE", next.get("CODE"));
			rdv.add(copy);
			// Three records: the meeting, the holidays and the copy.
			assertEquals(3, rdv.count().intValue());

			rdv.remove(rdv.findById(holidays.getId(), false));
			// The two remaining records share the label, since the copy took the renamed LIBELLE.
			assertEquals("[Réunion d'équipe, Réunion d'équipe]", libelles(rdv.getList("LIBELLE", null, false)));
		} finally {
			dropTable(new CdsTableBusiness(designer()));
		}
	}

	@Test
	public void aLotIsCreatedOnATableWhoseChildTableIdIsZero() throws Exception {
		CdsTableBusiness tables = new CdsTableBusiness(designer());
		// Empties the design so the lot below sees only this test's two tables.
		tables.razCHRONOLIST();
		CdsTableInfo client = table("W3CLIENT", field("NOM", DataType.STRING, 50));
		tables.add(client);
		CdsTableFieldInfo link = field("CLIENT", DataType.FILE, 0);
		link.setForeignObject(client.getId());
		CdsTableInfo visite = table("W3VISITE", field("LIBELLE", DataType.STRING, 50), link);
		// 0 means no child table, as null does
		visite.setChildTableId(0);
		// Added after the client table, whose id the link field carries.
		tables.add(visite);
		tables.upgrade();
		try {
			DynamicTableBusiness clients = new DynamicTableBusiness(designer(), client.getId());
			for (String nom : Arrays.asList("Dupont", "Martin")) {
				DynamicTableInfo info = clients.getInitValues(null, false);
				info.set("NOM", nom);
				clients.add(info);
			}

			DynamicTableBusiness visites = new DynamicTableBusiness(designer(), visite.getId());
			// The lot is created on the link field CLIENT with the other two arguments null. One
			// visit per client is expected, so 2 for Dupont and Martin.
			visites.createLOT("CLIENT", null, null);
			assertEquals(2, visites.count().intValue());
		} finally {
			new CdsTableBusiness(designer()).razCHRONOLIST();
		}
	}

	/** the designer drops the table of an earlier run: marked as deleted, then the upgrade */
	private static void dropTable(CdsTableBusiness tables) throws Exception {
		// Looks only for W2RDV, the first test's table; nothing happens when it is absent.
		CdsTableInfo table = tables.getFirst(new CxfCriteriaInfo("nomAPP", "W2RDV"));
		if (table != null) {
			tables.markAsDeleted(table.getId());
			tables.upgrade();
		}
	}

	private static java.util.Date date(int year, int month, int day) {
		// Subtracts 1 because GregorianCalendar months start at 0, and fixes the time at 09:00
		// local time.
		return new GregorianCalendar(year, month - 1, day, 9, 0).getTime();
	}

	/**
	 * Joins the LIBELLE values with ", " inside brackets; an empty list gives "[]".
	 */
	private static String libelles(List<DynamicTableInfo> records) {
		StringBuilder sb = new StringBuilder();
		for (DynamicTableInfo record : records)
			sb.append(sb.length() == 0 ? "" : ", ").append(record.get("LIBELLE"));
		return "[" + sb + "]";
	}
}
