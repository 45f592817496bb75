/*
 * Runs the program end to end on a temporary project with two centrales and drives its Swing
 * dialogs from the test thread. exporter writes both journals, starts Main on its own thread,
 * waits for the file chooser and answers it later on the event thread. fermer then answers each
 * message box by its title, and verifierExport checks that the program ended without error and
 * compares the CSV line by line. attendre and chercher find the chooser and the message boxes by
 * polling every showing window.
 */
package Statistiques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import Mitra.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDialog_ExporterALLStatistiquesTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    /**
     * Set by the program's thread if Main throws; it is read after join, which makes that write
     * visible to the test thread.
     */
    private Exception erreur;

    // Journal of centrale IDCentrale: pairs of (time in seconds, value)
    private void ecrireJournal(int IDCentrale, long... enregistrements) throws Exception
    {
        // The folder the test expects the program to read the journal of centrale IDCentrale from,
        // with the file named after the load rate statistic's class.
        File rep = new File(dossier.getRoot(), "Statistiques/" + IDCentrale);
        rep.mkdirs();
        // Not in append mode, so any earlier journal is replaced; each record is an 8-byte time
        // followed by a 4-byte value, the value cast down to int.
        try (DataOutputStream sortie = new DataOutputStream(new FileOutputStream(new File(rep, "STATMitra_DIVERS_TauxCharge.data"))))
        {
            for (int i = 0; i < enregistrements.length; i += 2)
            {
                sortie.writeLong(enregistrements[i]);
                sortie.writeInt((int) enregistrements[i + 1]);
            }
        }
    }

    // Starts the program on the project with two centrales, deletes the journals of the centrales
    // sansJournal while the chooser is open, answers it with nom and returns the program's thread
    private Thread exporter(String nom, int... sansJournal) throws Exception
    {
        // Fixes the time zone so the expected minute stamps in verifierExport don't depend on the
        // machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Centrale A has records in the first, second and fourth minute and B in the second and
        // third, so the export must merge two uneven time lines.
        ecrireJournal(1, 1765000800L, 40, 1765000860L, 41, 1765000980L, 43);
        ecrireJournal(2, 1765000860L, 70, 1765000920L, 71);
        Thread programme = new Thread(() ->
        {
            try
            {
                // Main numbers the centrales 1 and 2 in this order, which matches the journal
                // folders written above.
                Main.main(new String[]{dossier.getRoot().getPath(), "Centrale A", "Centrale B"});
            }
            catch (Exception ex)
            {
                erreur = ex;
            }
        });
        programme.start();
        JFileChooser choix = attendre(JFileChooser.class);
        // The chooser is expected to propose a name built from the first centrale.
        assertEquals("Centrale A-Statistiques.csv", choix.getSelectedFile().getName());
        // Deleted only now: each statistic's constructor opens its journal with an appending
        // FileOutputStream, which creates the file again, so a deletion before Main runs would be
        // undone.
        for (int IDCentrale : sansJournal)
        {
            new File(dossier.getRoot(), "Statistiques/" + IDCentrale + "/STATMitra_DIVERS_TauxCharge.data").delete();
        }
        // Later, since approveSelection may open a modal box of its own
        SwingUtilities.invokeLater(() ->
        {
            choix.setSelectedFile(new File(dossier.getRoot(), nom));
            choix.approveSelection();
        });
        return programme;
    }

    // Answers yes to the message box with the given title
    private void fermer(String titre) throws Exception
    {
        JOptionPane message = attendre(JOptionPane.class);
        // Checking the title tells which box opened, so an unexpected box fails here instead of
        // being answered.
        assertEquals(titre, ((JDialog) SwingUtilities.getWindowAncestor(message)).getTitle());
        // Setting the value closes the dialog JOptionPane built and hands the answer to the
        // program's waiting thread; it is done on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.YES_OPTION));
    }

    private void verifierExport(Thread programme, String nom) throws Exception
    {
        fermer("Exportation terminée");
        // A bounded wait, so a program stuck on an unexpected dialog fails the test instead of
        // hanging it.
        programme.join(10000);
        assertFalse(programme.isAlive());
        assertEquals(null, erreur);
        // One row per minute from the earliest to the latest time of either journal, with a blank
        // cell where a centrale has no record that minute. For example, the third minute has only
        // B's 71 and the fourth only A's 43.
        List<String> attendu = Arrays.asList(
                "Horodatage,Centrale A - Taux de charge,Centrale B - Taux de charge,",
                "06/12/2025 06:00,40,,",
                "06/12/2025 06:01,41,70,",
                "06/12/2025 06:02,,71,",
                "06/12/2025 06:03,43,,");
        assertEquals(attendu, Files.readAllLines(new File(dossier.getRoot(), nom).toPath()));
    }

    @Test
    public void exporteLesJournauxDeDeuxCentrales() throws Exception
    {
        // The expected name shows the colon of the chosen name turned into an underscore.
        verifierExport(exporter("export:dec"), "export_dec.csv");
    }

    @Test
    public void remplaceUnFichierExistantApresConfirmation() throws Exception
    {
        // This old line must be gone afterwards, since verifierExport compares the whole file.
        Files.write(new File(dossier.getRoot(), "export.csv").toPath(), Arrays.asList("ancien"));
        Thread programme = exporter("export.csv");
        // The existing file makes the program ask before writing; answering yes lets the export go
        // on.
        fermer("Confirmer l'exportation");
        verifierExport(programme, "export.csv");
    }

    @Test
    public void unJournalManquantNeLaissePasDeFichier() throws Exception
    {
        // Centrale B's journal disappears after the statistics were built but before the export
        // reads it.
        Thread programme = exporter("export.csv", 2);
        fermer("Exportation impossible");
        programme.join(10000);
        assertFalse(programme.isAlive());
        // No partial export file is left when a journal is missing.
        assertFalse(new File(dossier.getRoot(), "export.csv").exists());
    }

    private static <T extends Component> T attendre(Class<T> type) throws Exception
    {
        // 200 tries 50 ms apart, about ten seconds, before failing.
        for (int essai = 0; essai < 200; essai++)
        {
            for (Window fenetre : Window.getWindows())
            {
                // Windows that are no longer showing are skipped, so a message box already
                // answered is not found again while waiting for the next one.
                T trouve = fenetre.isShowing() ? chercher(fenetre, type) : null;
                if (trouve != null)
                {
                    return trouve;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " jamais affiché");
    }

    private static <T extends Component> T chercher(Container conteneur, Class<T> type)
    {
        // Depth first in component order; the first match wins, and the result is null if none is
        // found.
        for (Component composant : conteneur.getComponents())
        {
            if (type.isInstance(composant))
            {
                return type.cast(composant);
            }
            if (composant instanceof Container)
            {
                T trouve = chercher((Container) composant, type);
                if (trouve != null)
                {
                    return trouve;
                }
            }
        }
        return null;
    }
}
