/*
 * Holds nine on/off flags, one per facility category, and answers whether a category is shown,
 * either by a string id or by a list position from 0 to 8. Several ids share one flag, so turning
 * that flag off hides every id in its group. The positions used by isON(int) and toggle follow the
 * constructor's parameter order, so those three must change together.
 */
package metropolis.packname.views.svgsupport;

public class FloorSettings {
	/**
	 * Ids accepted by isON(String); matching uses equals, so it is exact and case-sensitive.
	 */
	public static final String STAIRS = "Stairs";
	public static final String CRIPPLE = "Cripple";
	public static final String ELEVATORS = "Elevators";
	public static final String WC = "WC";
	public static final String WARDROBE = "Wardrobe";
	public static final String BENCHES = "Benches";
	public static final String MOTHERCARE = "Mothercare";
	public static final String PARKING = "Parking";
	public static final String TAXI = "Taxi";
	public static final String CARWASH = "CarWash";
	public static final String ATM = "ATM";
	public static final String CASH = "Cash";
	public static final String INFO = "Info";
	public static final String WIFI = "WiFi";
	public static final String MEDIC = "Medic";
	
    /**
     * Every flag starts true, so the no-argument constructor turns every category on.
     */
    protected boolean  escalatorON = true;
    protected boolean elevatorON = true;
    protected boolean wcON = true;
    protected boolean wardrobeON = true;
    protected boolean recreationON = true;
    protected boolean autoserviceON = true;
    protected boolean cashpointON = true;
    protected boolean infoserviceON = true;
    protected boolean medicON = true;
    
	public FloorSettings() { }
	
	/**
	 * The parameter order defines positions 0 to 8: escalator, elevator, wc, wardrobe, recreation,
	 * autoservice, cashpoint, infoservice, medic.
	 */
	public FloorSettings(boolean escalatorON, boolean elevatorON, boolean wcON, boolean wardrobeON, boolean recreationON, boolean autoserviceON, boolean cashpointON, boolean infoserviceON, boolean medicON) {
		this.escalatorON = escalatorON;
		this.elevatorON = elevatorON;
		this.wcON = wcON;
		this.wardrobeON = wardrobeON;
		this.recreationON = recreationON;
		this.autoserviceON = autoserviceON;
		this.cashpointON = cashpointON;
		this.infoserviceON = infoserviceON;
		this.medicON = medicON;
	}

	public boolean isEscalatorON() {
		return escalatorON;
	}

	public void setEscalatorON(boolean escalatorON) {
		this.escalatorON = escalatorON;
	}

	public boolean isElevatorON() {
		return elevatorON;
	}

	public void setElevatorON(boolean elevatorON) {
		this.elevatorON = elevatorON;
	}

	public boolean isWcON() {
		return wcON;
	}

	public void setWcON(boolean wcON) {
		this.wcON = wcON;
	}

	public boolean isWardrobeON() {
		return wardrobeON;
	}

	public void setWardrobeON(boolean wardrobeON) {
		this.wardrobeON = wardrobeON;
	}

	public boolean isRecreationON() {
		return recreationON;
	}

	public void setRecreationON(boolean recreationON) {
		this.recreationON = recreationON;
	}

	public boolean isAutoserviceON() {
		return autoserviceON;
	}

	public void setAutoserviceON(boolean autoserviceON) {
		this.autoserviceON = autoserviceON;
	}

	public boolean isCashpointON() {
		return cashpointON;
	}

	public void setCashpointON(boolean cashpointON) {
		this.cashpointON = cashpointON;
	}

	public boolean isInfoserviceON() {
		return infoserviceON;
	}

	public void setInfoserviceON(boolean infoserviceON) {
		this.infoserviceON = infoserviceON;
	}

	public boolean isMedicON() {
		return medicON;
	}

	public void setMedicON(boolean medicON) {
		this.medicON = medicON;
	}
	
	public boolean isON(String id) {
		// A null id or any unknown id keeps this default of false, so unmatched items count as
		// off.
		boolean on = false;
		
		if(id != null) {
			// Stairs and Cripple both read the escalator flag.
			if(id.equals(FloorSettings.STAIRS) ||
					id.equals(FloorSettings.CRIPPLE)) {
				on = isEscalatorON();
			} else if (id.equals(FloorSettings.ELEVATORS)) {
				on = isElevatorON();
			} else if (id.equals(FloorSettings.WC)) {
				on = isWcON();
			} else if (id.equals(FloorSettings.WARDROBE)) {
				on = isWardrobeON();
			} else if (id.equals(FloorSettings.BENCHES) ||
					id.equals(FloorSettings.MOTHERCARE)) {
				on = isRecreationON();
			} else if (id.equals(FloorSettings.PARKING) ||
					id.equals(FloorSettings.TAXI) ||
					id.equals(FloorSettings.CARWASH)) {
				// For example, "Taxi" reaches this branch and returns autoserviceON, the same
				// answer as Parking and CarWash.
				on = isAutoserviceON();
			} else if (id.equals(FloorSettings.ATM) ||
					id.equals(FloorSettings.CASH)) {
				on = isCashpointON();
			} else if (id.equals(FloorSettings.INFO) ||
					id.equals(FloorSettings.WIFI)) {
				on = isInfoserviceON();
			} else if (id.equals(FloorSettings.MEDIC)) {
				on = isMedicON();
			}
		}
		
		return on;
	}
	
	/**
	 * Reads the flag at a list position in the same order as toggle, so position 5 returns
	 * autoserviceON.
	 */
	public boolean isON(int settingsListPosition) {
		
		boolean on;
		// Positions outside 0 to 8, negatives included, fall to the default and return false.
		switch(settingsListPosition) {
			case 0:
				on = isEscalatorON();
				break;
			case 1:
				on = isElevatorON();
				break;
			case 2:
				on = isWcON();
				break;
			case 3:
				on = isWardrobeON();
				break;
			case 4:
				on = isRecreationON();
				break;
			case 5:
				on = isAutoserviceON();
				break;
			case 6:
				on = isCashpointON();
				break;
			case 7:
				on = isInfoserviceON();
				break;
			case 8:
				on = isMedicON();
				break;
			default:
				on = false;
				break;
		}
		return on;
	}
	
	public void toggle(int position) {
		
		// Each case flips one flag through its setter. Positions outside 0 to 8 change nothing,
		// and toggling the same position twice restores the original value.
		switch(position) {
			case 0:
				setEscalatorON(!escalatorON);
				break;
			case 1:
				setElevatorON(!elevatorON);
				break;
			case 2:
				setWcON(!wcON);
				break;
			case 3:
				setWardrobeON(!wardrobeON);
				break;
			case 4:
				setRecreationON(!recreationON);
				break;
			case 5:
				setAutoserviceON(!autoserviceON);
				break;
			case 6:
				setCashpointON(!cashpointON);
				break;
			case 7:
				setInfoserviceON(!infoserviceON);
				break;
			case 8:
				setMedicON(!medicON);
				break;
			default:
				break;
		}
	}
	

}
