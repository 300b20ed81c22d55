/*
 * Stand-in for the HR system's database server (see standin.Driver), for the URL jdbc:standin:peoplesoft:
 * one HR database per stand-in folder, which peoplesoft.sql sets up at each connection and which the
 * stand-in component-interface client (ComponentSession) serves too. H2 runs its statements as they are.
 */
package peoplesoft;

public class Mapper extends standin.Mapper {

    @Override
    public String settings() {
        return ";INIT=RUNSCRIPT FROM 'classpath:peoplesoft/peoplesoft.sql'";
    }

    @Override
    public String database(String vendorUrl) {
        return "peoplesoft";
    }
}
