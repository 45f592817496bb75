package Statistiques;

import Varuna.Centrale;

import java.io.IOException;

// A kind of statistic whose journal stores an int after each time
public abstract class STATMitra_ENERGIE extends STATMitra {

    private static final long serialVersionUID = 1L;

    public STATMitra_ENERGIE(Centrale centrale, int echantillonnageMax) throws IOException
    {
        super(centrale, echantillonnageMax);
    }
}
