/*
 * Tests one load rate statistic against its journal under a fresh temporary project. The tests
 * cover what writeEnr appends, how the sampling period and unreadable text limit it, and what
 * updatedataSerie builds from the journal. Each journal record is 12 bytes, an 8-byte time in
 * seconds then a 4-byte value, so file lengths count records.
 */
package Statistiques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Mitra.Exploitation;

import Varuna.Centrale;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.jfree.data.xy.XYDataset;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class STATMitra_DIVERS_TauxChargeTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    @Before
    public void projet()
    {
        // Each test gets a new project on its own temporary folder, which the journal paths are
        // built from.
        Exploitation.ProjetEnCours = new Exploitation(dossier.getRoot().getPath());
    }

    private static File journal(int IDCentrale)
    {
        return new File(Exploitation.ProjetEnCours.getDossierStatistiques(IDCentrale) + "STATMitra_DIVERS_TauxCharge.data");
    }

    @Test
    public void valeurEnregistreeRelueDansLaSerie() throws Exception
    {
        STATMitra_DIVERS_TauxCharge stat = new STATMitra_DIVERS_TauxCharge(new Centrale(1, "A"), 0);
        stat.writeEnr(new Object[]{new Date(), "42.5"});
        // One record: 8 bytes of time plus 4 bytes of value.
        assertEquals(12, journal(1).length());

        assertTrue(stat.updatedataSerie());
        XYDataset serie = stat.getdataSerie();
        assertEquals("Taux de charge", serie.getSeriesKey(0));
        assertEquals(1, serie.getItemCount(0));
        long date = serie.getX(0, 0).longValue();
        // The stored time is cut down to a whole minute.
        assertEquals(0, date % 60);
        // Allows for the minute rounding plus the test's run time.
        assertTrue(System.currentTimeMillis() / 1000 - date < 120);
        // 42.5 rounds to 43.
        assertEquals(43, serie.getY(0, 0).intValue());
    }

    @Test
    public void echantillonnageEtValeurIllisible() throws Exception
    {
        STATMitra_DIVERS_TauxCharge aChaqueAppel = new STATMitra_DIVERS_TauxCharge(new Centrale(1, "A"), 0);
        aChaqueAppel.writeEnr(new Object[]{new Date(), "10"});
        aChaqueAppel.writeEnr(new Object[]{new Date(), "11"});
        // A sampling period of 0 records on every call, so two records make 24 bytes.
        assertEquals(24, journal(1).length());

        STATMitra_DIVERS_TauxCharge toutesLes5Minutes = new STATMitra_DIVERS_TauxCharge(new Centrale(2, "B"), 5);
        toutesLes5Minutes.writeEnr(new Object[]{new Date(), "10"});
        toutesLes5Minutes.writeEnr(new Object[]{new Date(), "11"});
        // With 5 minutes, the second call comes within the same period and is dropped.
        assertEquals(12, journal(2).length());

        STATMitra_DIVERS_TauxCharge illisible = new STATMitra_DIVERS_TauxCharge(new Centrale(3, "C"), 0);
        illisible.writeEnr(new Object[]{new Date(), "abc"});
        // The parse of "abc" fails, so nothing reaches the journal and writeEnr throws nothing.
        assertEquals(0, journal(3).length());
    }

    @Test
    public void serieDesDatesCroissantesOuPointFictif() throws Exception
    {
        STATMitra_DIVERS_TauxCharge stat = new STATMitra_DIVERS_TauxCharge(new Centrale(1, "A"), 0);
        // An empty journal gives false and a single placeholder point with a fixed x and no y.
        assertFalse(stat.updatedataSerie());
        assertEquals(1, stat.getdataSerie().getItemCount(0));
        assertEquals(946684800d, stat.getdataSerie().getXValue(0, 0), 0);
        assertNull(stat.getdataSerie().getY(0, 0));

        // Overwrites the journal the constructor already opened in append mode.
        try (DataOutputStream sortie = new DataOutputStream(new FileOutputStream(journal(1))))
        {
            // A repeated time and a step back, to check which records are kept.
            long[] dates = {60, 120, 120, 60, 180};
            for (int i = 0; i < dates.length; i++)
            {
                sortie.writeLong(dates[i]);
                sortie.writeInt(i);
            }
        }
        // avecGraphe true makes miseAJour reread the journal into the series.
        stat.miseAJour(false, true, 0);
        XYDataset serie = stat.getdataSerie();
        // Only times greater than the last kept one stay: 60, 120, 180.
        assertEquals(3, serie.getItemCount(0));
        assertEquals(60, serie.getX(0, 0).longValue());
        assertEquals(120, serie.getX(0, 1).longValue());
        assertEquals(180, serie.getX(0, 2).longValue());
        // The point at 180 holds 4 because it is the fifth record written.
        assertEquals(4, serie.getY(0, 2).intValue());
    }
}
