/*
 * Identifies a centrale by a number and a name, both fixed at construction.
 */
package Varuna;

public class Centrale {

    private final int ID;
    private final String Nom;

    public Centrale(int ID, String Nom)
    {
        this.ID = ID;
        this.Nom = Nom;
    }

    public int get_ID()
    {
        return ID;
    }

    public String get_Nom()
    {
        return Nom;
    }
}
