/*
 * Exports every statistic of the current project into one CSV file chosen by the user. The
 * constructor runs Open_Export, which shows a file chooser preset with the first statistic's
 * central name, forces the .csv extension, replaces characters forbidden in file names, asks about
 * overwriting and recreates the file, then calls exportStatAllWithHeureMultiple. That method reads
 * each statistic's binary .data journal of (seconds, value) records, merges all timestamps into
 * one sorted list and writes one row per timestamp with one column per statistic.
 * replacementApproved carries the chooser's overwrite answer into the later existence check.
 */
package Statistiques;

import Mitra.Exploitation;
import Mitra.Main;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * All the export work, including every dialog, runs inside the constructor before it returns; the
 * dialog mainly serves as parent window for the chooser and the message boxes.
 */
public class JDialog_ExporterALLStatistiques extends JDialog {

    boolean replacementApproved = false; // Variable utilisée dans la méthode Open_Export contrôlant la réponse donnée lorsque le JFileChooser demande si le fichier doit être écrasé s'il existe déjà

    public JDialog_ExporterALLStatistiques() {
        this.setIconImage(new ImageIcon(this.getClass().getResource("/Image/exporter.png")).getImage());
        Open_Export();
    }

    /**
     * Drives the whole export: choose the file, normalise its name, confirm overwrite, write the
     * CSV, then report success or the exception message. Main.lastExportSTAT_AlmEvt_Path is read
     * to open the chooser and updated after approval, so the next export starts in the same
     * folder.
     */
    private void Open_Export() 
    {
        // Ouveture de la fenetre de choix du nom et de la position ou enregistrer le fichier
        JFileChooser choix = new JFileChooser(Main.lastExportSTAT_AlmEvt_Path)
        // On redefinit la méthode approveSelection de l'objet 'choix' afin de modifier l'action d'écrasement
        {

            // YES approves and records the answer in replacementApproved. NO returns without
            // approving, so the chooser stays open and another name can be typed. CANCEL closes
            // the chooser as cancelled, so showDialog returns CANCEL_OPTION. Closing the
            // confirmation box matches no case and also leaves the chooser open.
            @Override
            public void approveSelection() 
            {
                // The check uses the name exactly as typed, before .csv is appended, so typing
                // "rapport" when "rapport.csv" exists is not caught here; that case reaches the
                // second confirmation below.
                File f = getSelectedFile();
                if (f.exists()) 
                {
                    // Gérer le cas où le fichier existe déjà et ou l'utilisateur souhaite l'écraser
                    int result = JOptionPane.showConfirmDialog(this,"Ce fichier existe déjà.\nVoulez-vous le remplacer ?","Confirmer l'exportation",JOptionPane.YES_NO_CANCEL_OPTION);
                    switch (result) 
                    {
                        case JOptionPane.YES_OPTION:
                            super.approveSelection();
                            replacementApproved = true;
                            return;
                        case JOptionPane.NO_OPTION:
                            return;
                        case JOptionPane.CANCEL_OPTION:
                            cancelSelection();
                            return;
                    }
                }
                super.approveSelection();
            }
        };
        
        // Définition des caractéristiques de l'objet 'choix'
        // Création et association d'un filtre pour sélectionner des fichiers d'extension .CSV
        FileFilter filtre = new FileFilter() 
        {
            @Override
            public boolean accept(File pathname) 
            {
                // Directories are accepted so the user can still navigate. A file needs a
                // non-empty extension after a dot that is not the first character, compared
                // case-insensitively: "Data.CSV" is accepted, ".csv" and "data." are not.
                if (pathname.isDirectory()) {
                    return true;
                }
                String suffixe = null;
                String s = pathname.getName();
                int i = s.lastIndexOf('.');
                if (i > 0 && i < s.length() - 1) {
                    suffixe = s.substring(i + 1).toLowerCase();
                }
                return (suffixe != null && suffixe.equals("csv"));
            }

            @Override
            public String getDescription() {
                return ".csv";
            }
        };
                
        
        // The filter is added next to the chooser's default accept-all filter, so other file types
        // can still be picked; the extension is enforced after approval.
        choix.addChoosableFileFilter(filtre);
        // Requires at least one statistic in the project; with an empty list get(0) throws and the
        // exception leaves the constructor, since it is outside the try block.
        STATMitra statToExport = Exploitation.ProjetEnCours.ListStatistiques.get(0);
        String nomExport = statToExport.Centrale.get_Nom() + "-" + "Statistiques";
        choix.setSelectedFile(new File(nomExport + ".csv"));
        // Blocks until the chooser closes; only APPROVE_OPTION leads to an export.
        int retour = choix.showDialog(this, "Exporter");
        
        // Si on a appuyé sur le bouton exporter en réponse à la boite de dialogue d'ouverture de l'objet 'choix'
        if (retour == JFileChooser.APPROVE_OPTION) 
        {
            String chemin = choix.getSelectedFile().getAbsolutePath();
            // Keeps everything before the last separator, i.e. the folder of the chosen file.
            Main.lastExportSTAT_AlmEvt_Path = chemin.substring(0,chemin.lastIndexOf(File.separator));
            String suffixe = null;
            // The dot is searched in the whole path, not only in the name: for "/home/a.b/rapport"
            // the suffix found is "b/rapport", which is not csv, so ".csv" is appended giving
            // "/home/a.b/rapport.csv".
            int i = chemin.lastIndexOf('.');
            if (i > 0 && i < chemin.length() - 1) {
                suffixe = chemin.substring(i + 1).toLowerCase();
            }
            // Si le suffixe du fichier n'est pas CSV, on ajoute cette extension au nom du fichier
            if (suffixe == null || !suffixe.equals("csv")) {
                chemin = chemin + ".csv";
            }

            try 
            {

                File F = new File(chemin);
                String text = F.getName();
                
                // Tester si le nom contient un caractere interdit
                boolean b = text.contains("\\") || text.contains("/") || text.contains(":") || text.contains("*") || text.contains("?") || text.contains("\"") || text.contains("<") || text.contains(">") || text.contains("|");
                // si b, un caractere interdit, remplacer par '_'
                if (b) 
                {
                    // Cuts the old name off the end of the path, keeping the folder and its
                    // trailing separator, so the cleaned name can be appended in its place.
                    chemin = chemin.substring(0, chemin.length() - text.length());
                    text = text.replace('\\', '_');
                    text = text.replace('/', '_');
                    text = text.replace(':', '_');
                    text = text.replace('*', '_');
                    text = text.replace('?', '_');
                    text = text.replace('\"', '_');
                    text = text.replace('<', '_');
                    text = text.replace('>', '_');
                    text = text.replace('|', '_');
                    chemin = chemin + text;
                    F = new File(chemin);
                }
                
                
                // On supprime le fichier s'il existe déjà, puis on créé un nouveau fichier pour s'assurer qu'il n'y ait pas d'enregistrements plus anciens qui subsisteraient
                if (F.exists()) 
                {
                    // When the chooser already approved the overwrite, the check below passes
                    // without asking again.
                    int result = JOptionPane.YES_OPTION;
                    // Also reached when the chooser saw no existing file, e.g. the name gained
                    // ".csv" or had characters replaced and now matches an existing file.
                    if (!replacementApproved) 
                    {
                        result = JOptionPane.showConfirmDialog(this,"Le fichier \""+chemin.substring(chemin.lastIndexOf(File.separator)+1)+"\" existe déjà.\nVoulez-vous le remplacer ?","Confirmer l'exportation",JOptionPane.YES_NO_OPTION);
                    }
                    if (result != JOptionPane.YES_OPTION) 
                    {
                        JOptionPane.showMessageDialog(this,"L'exportation a été annulée.","Exportation annulée",JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    // Deleting then recreating gives an empty file even when the journal rows are
                    // fewer than before.
                    F.delete();
                }
                F.createNewFile();

                // On déclenche l'appel à la méthode générant le fichier CSV
                exportStatAllWithHeureMultiple(chemin);
                
                // The message names only the first statistic's central even though every statistic
                // is exported.
                JOptionPane.showMessageDialog(this,"Journal de la statistique \""+nomExport+"\" exporté avec succès.","Exportation terminée",JOptionPane.INFORMATION_MESSAGE);
            } 
            catch (Exception ex) 
            {
                 // Catches any failure of the steps above, including the FileNotFoundException
                 // rethrown when a statistic's .data file is missing, so the user gets a warning
                 // instead of an uncaught error.
                 JOptionPane.showMessageDialog(this,"Exportation impossible \n "+ex.getLocalizedMessage(),"Exportation impossible",JOptionPane.WARNING_MESSAGE);
            }
            
        }
    }
    
    /**
     * Builds the CSV in two passes: first every statistic's journal is loaded into its own
     * date-to-text map plus one shared list of dates, then the dates are deduplicated, sorted and
     * written row by row. Each column lines up with the header because listFlavio and the header
     * are both filled in ListStatistiques order.
     */
    private void exportStatAllWithHeureMultiple(String chemin) throws Exception 
    {
        ArrayList<StatFlavio> listFlavio = new ArrayList<>();
        ArrayList<Date> listDate = new ArrayList<>();
        

        // Opening the PrintWriter on the path creates or truncates the file before any journal is
        // read.
        PrintWriter output = new PrintWriter(chemin);
        for (int i = 0; i < Exploitation.ProjetEnCours.ListStatistiques.size(); i++)
        {
            StatFlavio statF = new StatFlavio();
            STATMitra statToExport = Exploitation.ProjetEnCours.ListStatistiques.get(i);
            // A missing .data file closes the output and removes its file, then the exception
            // reaches Open_Export, which reports "Exportation impossible".
            DataInputStream inputStream;
            try
            {
                inputStream = new DataInputStream(new FileInputStream(Exploitation.ProjetEnCours.getDossierStatistiques(statToExport.IDCentrale) + statToExport.IDFichier + ".data"));
            }
            catch (FileNotFoundException ex)
            {
                output.close();
                new File(chemin).delete();
                throw ex;
            }
            try
            {

                while(true)
                {

                    Date date;
                    String data;
                    // Every record starts with a long holding seconds; temperature, wind, power
                    // and pressure statistics store a float value, every other type an int.
                    if (statToExport instanceof STATMitra_TEMP || statToExport instanceof STATMitra_VENT || statToExport instanceof STATMitra_PUISS || statToExport instanceof STATMitra_PRESSION)
                    {
                        // Seconds are turned into milliseconds for Date, e.g. a stored 60 becomes
                        // new Date(60000).
                        date = new Date(inputStream.readLong() * 1000);
                        data = inputStream.readFloat()+"";
                    }
                    else if (statToExport instanceof STATMitra_ENERGIE)
                    {
                        date = new Date(inputStream.readLong() * 1000);
                        data = inputStream.readInt()+"";
                    }
                    else 
                    {
                        date = new Date(inputStream.readLong()*1000);
                        data = inputStream.readInt() + "";
                    }
                    // Every timestamp of every statistic is collected here, duplicates included;
                    // they are merged after all files are read.
                    listDate.add(date);
                    // If one journal holds the same timestamp twice, the later record overwrites
                    // the earlier value for that statistic.
                    statF.map.put(date, data);
                    
                }
                


                
            }
            catch(Exception e)
            {
                // Fin de la lecture du fichier (EOF ou erreur de lecture)
            } 
            finally
            {
                try
                {
                    // Added in finally so a journal whose reading stops early still gets its
                    // column, keeping the column order equal to the header order.
                    listFlavio.add(statF);
                    inputStream.close();
                }
                catch (IOException ex)
                {
                    Main.logger.log(Level.FINEST, "Probleme fermeture flux lecture/ecriture pour copie "+ statToExport.IDFichier+".data",ex);
                }
            }

            
        }
        
        // The HashSet removes timestamps shared by several statistics, then the sort puts rows in
        // chronological order: dates {t2, t1, t2} become [t1, t2].
        HashSet<Date> set = new HashSet<>();
        set.addAll(listDate);
        listDate.clear();
        listDate.addAll(set);
        Collections.sort(listDate);


        
        // The header and every data row end with a trailing comma after the last column.
        String entete = "";
        entete += "Horodatage,";
        for (int j = 0; j < Exploitation.ProjetEnCours.ListStatistiques.size(); j++)
        {
            STATMitra statToExport = Exploitation.ProjetEnCours.ListStatistiques.get(j);
            entete += statToExport.getNomExport()+",";
        }
        output.println(entete);
        
        
        for (int i = 0; i < listDate.size(); i++)
        {
            // Rows show minutes only, so two distinct dates within the same minute produce two
            // rows with identical text.
            String sdate = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(listDate.get(i));
            output.print(sdate+",");
            for (int j = 0; j < listFlavio.size(); j++)
            {
                StatFlavio stat = listFlavio.get(j);
                String s = "";
                try
                {
                    // When this statistic has no record at that date, get returns null, equals
                    // throws, and the catch below leaves an empty cell: with A at t1,t2 and B at
                    // t2,t3 the rows are "t1,a1,,", "t2,a2,b2," and "t3,,b3,".
                    s = stat.map.get(listDate.get(i));
                    if (s.equals("null"))
                        s ="";
                }
                catch (Exception e)
                {
                    s = "";
                }
                output.print(s+",");
                
            }
            output.println();
        }
        
        
        output.close();
    }
    
    /**
     * Alternative layout: row timestamps come only from the first statistic's journal and every
     * statistic's values are placed by record position, the j-th value of each journal in the j-th
     * row.
     */
    private void exportStatAllWithHeureUnique(String chemin) throws Exception 
    {
        DataInputStream inputStream = null;
        PrintWriter output = new PrintWriter(chemin);
        String entete = "";
        entete += "Horodatage,";
        for (int j = 0; j < Exploitation.ProjetEnCours.ListStatistiques.size(); j++)
        {
            STATMitra statToExport = Exploitation.ProjetEnCours.ListStatistiques.get(j);
            entete += statToExport.getNomExport()+",";
        }
        output.println(entete);
        
        ArrayList<String> listHeure = new ArrayList<>();
        ArrayList<ArrayList<String>> listdata = new ArrayList<>();
        for (int j = 0; j < Exploitation.ProjetEnCours.ListStatistiques.size(); j++)
        {
            listdata.add(new ArrayList<String>());
        }
                
        try
        {
            STATMitra statToExport = Exploitation.ProjetEnCours.ListStatistiques.get(0);
            inputStream = new DataInputStream(new FileInputStream(Exploitation.ProjetEnCours.getDossierStatistiques(statToExport.IDCentrale) + statToExport.IDFichier + ".data"));
            // Reads the first journal to its end; the EOFException that ends this loop is what
            // starts the value pass and the writing below.
            while(true)
            {
                String date;
                if (statToExport instanceof STATMitra_TEMP || statToExport instanceof STATMitra_VENT || statToExport instanceof STATMitra_PUISS || statToExport instanceof STATMitra_PRESSION)
                {
                    date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(inputStream.readLong() * 1000));
                    inputStream.readFloat();
                }
                else if (statToExport instanceof STATMitra_ENERGIE)
                {
                    date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(inputStream.readLong() * 1000));
                    inputStream.readInt();
                }
                else 
                {
                    date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(inputStream.readLong() * 1000));
                    inputStream.readInt();
                }
                listHeure.add(date);
            }
        }
        catch (EOFException e) 
        {
            // Each journal is reopened and read to its end; its values fill listdata at the same
            // index as the statistic, matching the header column.
            for (int k = 0; k < Exploitation.ProjetEnCours.ListStatistiques.size(); k++)
            {
                STATMitra statToExport = Exploitation.ProjetEnCours.ListStatistiques.get(k);

                try 
                {
                    inputStream = new DataInputStream(new FileInputStream(Exploitation.ProjetEnCours.getDossierStatistiques(statToExport.IDCentrale) + statToExport.IDFichier + ".data"));

                    while(true)
                    {
                        String valeur;
                        if (statToExport instanceof STATMitra_TEMP || statToExport instanceof STATMitra_VENT || statToExport instanceof STATMitra_PUISS || statToExport instanceof STATMitra_PRESSION)
                        {
                            inputStream.readLong();
                            valeur = inputStream.readFloat()+"";
                        }
                        else if (statToExport instanceof STATMitra_ENERGIE)
                        {
                            inputStream.readLong();
                            valeur = inputStream.readInt()+"";
                        }
                        else 
                        {
                            inputStream.readLong();
                            valeur = inputStream.readInt() + "";
                        }
                        listdata.get(k).add(valeur);
                    }

                    
                } 
                catch (FileNotFoundException ex) 
                {
                    Main.logger.log(Level.FINE, "Probleme lecture"+ statToExport.IDFichier+".data",ex);
                } 
                catch (EOFException ex) 
                {
                    Main.logger.log(Level.FINE, "EOF : " + statToExport.IDFichier+".data",ex); 
                } 
                catch (IOException ex)
                {
                    Main.logger.log(Level.FINE, "Probleme lecture / fermeture" + statToExport.IDFichier+".data",ex);
                }
                finally
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException ex)
                    {
                        Main.logger.log(Level.FINEST, "Probleme fermeture flux lecture/ecriture pour copie "+ statToExport.IDFichier+".data",ex);
                    }
                }
            }
            // One row per timestamp of the first journal; journals with more records than the
            // first have their extra values dropped.
            for (int j = 0; j < listHeure.size(); j++)
            {
                output.print(listHeure.get(j)+",");
                for (int k = 0; k < listdata.size(); k++)
                {
                    if (listdata.get(k)!= null)
                    {
                        // A journal with fewer records than the first gets the filler text "toto"
                        // in the rows it cannot fill.
                        if (j < listdata.get(k).size())
                            output.print(listdata.get(k).get(j)+",");
                        else
                            output.print("toto,");
                    }
                    else
                    {
                        output.print("toto,");
                    }
                }
                output.println();
            }
            output.close();
        }
        catch (FileNotFoundException e)
        {
            // The first statistic's file is missing: the partial output is closed and removed
            output.close();
            new File(chemin).delete();
            throw e;
        }

    }







    /**
     * Holds one statistic's journal as timestamp to value text, used to look up its cell for each
     * merged date.
     */
    public class StatFlavio
    {
        public HashMap<Date, String> map = new HashMap<>();
    }
}
