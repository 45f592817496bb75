/*
 * Abstract base for statistics whose journal stores an int per timestamp. writeEnr turns the text
 * of valueOfOID[1] into an int through the subclass's getValeur and appends a (seconds, int)
 * record to STATMitraStream, no more often than echantillonnageMax minutes. updatedataSerie reads
 * the same .data file back into a JFreeChart series for the statistics window. Subclasses supply
 * miseAJour, getValeur, getNom and getNomExport.
 */
package Statistiques;

import Mitra.Exploitation;
import Mitra.Main;

import Varuna.Centrale;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;

import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public abstract class STATMitra_DIVERS extends STATMitra {
    
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized: it stays null until updatedataSerie runs, including
     * after the object is deserialized.
     */
    private transient XYSeriesCollection dataSerie; // dataSerie est la donnée pouvant etre cartographiée sur la fenetre des statistiques

    // Constructeur : commun à l'ensemble des statistiques
    
    public STATMitra_DIVERS(Centrale centrale, int echantillonnageMax) throws IOException
    {
        super(centrale, echantillonnageMax);
    }

    @Override
    public abstract void miseAJour(boolean forceMAJ, boolean avecGraphe, int periode);
    
    @Override
    public String getOID() 
    {
        return null;
    }

    @Override
    public void writeEnr(Object[] valueOfOID)
    {
        try {
            // valueOfOID[0] must be a Date; otherwise the cast throws and the outer catch logs the
            // error without writing a record.
            Date Tmp = (Date) valueOfOID[0];
            // The record time is the current time in seconds truncated to the minute:
            // 1,000,000,123,456 ms gives 16,666,668 minutes, then 1,000,000,080 seconds.
            long date = System.currentTimeMillis()/1000/60;
            date = date * 60;
            // echantillonnageMax is in minutes; 0 writes on every call, otherwise a new record is
            // written only once 60*echantillonnageMax seconds have passed since dateDernierEnr,
            // e.g. 5 needs 300 seconds.
            if ( (echantillonnageMax == 0) || (date >= dateDernierEnr + 60*echantillonnageMax) )
            {
                int valeur = getValeur((String) valueOfOID[1]);
                try
                {
                    // The two writes and the dateDernierEnr update happen under one lock, so a
                    // record's long and int are not interleaved with another writer's output.
                    synchronized (lock_EnrJournal)
                    {
                        // Each record is a long then an int, the layout updatedataSerie and the
                        // export's int branch read back.
                        STATMitraStream.writeLong(date);
                        STATMitraStream.writeInt(valeur);
                        dateDernierEnr = date;
                    }
                } 
                catch (IOException ex) 
                {
                    Main.logger.log(Level.SEVERE, "Erreur lors de l'écriture dans le journal de la stat : " + IDFichier, ex);
                }
            }
        } catch (Exception ex) {
           Main.logger.log(Level.SEVERE,"Erreur lors de la conversion valueOfOID[1] en float ou valueOfOID[0] en long",ex);
        }
    }

    public abstract int getValeur(String texte) throws Exception;
    
    @Override
    public XYDataset getdataSerie() {
        return dataSerie;
    }
    
    @Override
    public boolean updatedataSerie()
    {
        XYSeries s1 = new XYSeries(getNom());

        DataInputStream inputStream = null;

        long previousDate = 0;
        try
        {
            inputStream = new DataInputStream(new FileInputStream(Exploitation.ProjetEnCours.getDossierStatistiques(IDCentrale) + IDFichier + ".data"));

            // Reads (seconds, int) pairs until end of file; the series x values stay in seconds.
            while(true)
            {
                long date =  inputStream.readLong();
                int valeur = inputStream.readInt();
                // Keeps only strictly increasing dates: records at 100, 160, 160, 120, 220 give
                // points at 100, 160 and 220.
                if (date > previousDate) // Ignore les enregistrements non postérieurs au précédent (doublons suite à la perte de l'heure de la centrale)
                {
                    previousDate = date;
                    s1.add(date, valeur);
                }
            }
        }
        catch (FileNotFoundException ex)
        {
            Main.logger.log(Level.FINE, "Probleme lecture"+ IDFichier+".data",ex);
        }
        catch (EOFException ex)
        {
            Main.logger.log(Level.FINE, "EOF : " + IDFichier+".data",ex); 
        }
        catch (IOException ex)
        {
            Main.logger.log(Level.FINE, "Probleme lecture / fermeture" + IDFichier+".data",ex);
        }
        catch (Exception ex)
        {
            Main.logger.log(Level.WARNING, "Autre exception suite lecture (ex: doublon suite perte de l'heure de la centrale)"+ IDFichier+".data",ex);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException ex)
            {
                Main.logger.log(Level.FINEST, "Probleme fermeture : " + IDFichier+".data",ex);
            }
        }


        dataSerie = new XYSeriesCollection();
        // Returns false for an empty journal or a missing file, true when at least one point was
        // read; dataSerie is replaced in both cases.
        if (s1.isEmpty())
        { 
            s1.add(946684800d, null); // Si la statistique est vide (c'est à dire si le fichier ne contient rien), on simule le passage de données à une date ancienne pour que le graphique se construise correctement.
            dataSerie.addSeries(s1);
            return false;
        }
        dataSerie.addSeries(s1);
        return true;
    }
    
    @Override
    public abstract String getNom();

    @Override
    public String getType() 
    {
            return "Divers";
    }

    @Override
    public String getLibelleYAxis() 
    {
            // Gives "Divers (%)" unless a subclass overrides getType.
            return getType() + " (%)";
    }

    @Override
    public abstract String getNomExport();
}
