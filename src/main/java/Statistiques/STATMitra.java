package Statistiques;

import Mitra.Exploitation;

import Varuna.Centrale;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.jfree.data.xy.XYDataset;

/**
 * Base of every statistic of a centrale. Its records are appended to the journal
 * <statistics folder of the centrale>/<IDFichier>.data.
 */
public abstract class STATMitra implements Serializable {

    private static final long serialVersionUID = 1L;

    public Centrale Centrale;
    public int IDCentrale;
    // Journal file name less ".data": the simple name of the statistic's class
    public String IDFichier;
    // Minutes between two records, 0 records on every call
    protected int echantillonnageMax;
    // Seconds of the last record written
    protected long dateDernierEnr = 0;
    protected transient Object lock_EnrJournal = new Object();
    // Unbuffered, so every record reaches the journal at once
    protected transient DataOutputStream STATMitraStream;

    public STATMitra(Centrale centrale, int echantillonnageMax) throws IOException
    {
        this.Centrale = centrale;
        this.IDCentrale = centrale.get_ID();
        this.IDFichier = getClass().getSimpleName();
        this.echantillonnageMax = echantillonnageMax;
        STATMitraStream = new DataOutputStream(new FileOutputStream(Exploitation.ProjetEnCours.getDossierStatistiques(IDCentrale) + IDFichier + ".data", true));
    }

    public abstract void miseAJour(boolean forceMAJ, boolean avecGraphe, int periode);

    public abstract String getOID();

    public abstract void writeEnr(Object[] valueOfOID);

    public abstract XYDataset getdataSerie();

    public abstract boolean updatedataSerie();

    public abstract String getNom();

    public abstract String getType();

    public abstract String getLibelleYAxis();

    public abstract String getNomExport();
}
