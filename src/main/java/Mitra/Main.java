package Mitra;

import Statistiques.JDialog_ExporterALLStatistiques;
import Statistiques.STATMitra_DIVERS_TauxCharge;

import Varuna.Centrale;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class Main {

    public static Logger logger = Logger.getLogger("Mitra");

    // Folder the export's file chooser opens in; null opens the user's default folder
    public static String lastExportSTAT_AlmEvt_Path = null;

    /**
     * Main <project folder> <centrale name> [<centrale name> ...]: makes the project current, with
     * one load rate statistic per centrale numbered 1, 2, ... in the order given, then opens the
     * export.
     */
    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.out.println("Usage : Main <dossier du projet> <nom de centrale> [<nom de centrale> ...]");
            return;
        }
        Exploitation.ProjetEnCours = new Exploitation(args[0]);
        for (int i = 1; i < args.length; i++)
        {
            Exploitation.ProjetEnCours.ListStatistiques.add(new STATMitra_DIVERS_TauxCharge(new Centrale(i, args[i]), 0));
        }
        // The export ends on its last message box; disposing the dialog lets the JVM end
        SwingUtilities.invokeAndWait(() -> new JDialog_ExporterALLStatistiques().dispose());
    }
}
