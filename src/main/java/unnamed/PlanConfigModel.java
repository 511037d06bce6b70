package unnamed;

/**
 * A data plan the usage is booked under: its mode ("Wifi", "Mobile" or "Roaming") and roaming flag.
 */
public interface PlanConfigModel {

    String getPlanModeType();

    boolean isRoaming();
}
