/*
 * Android Parcelable holding one flight offer: airline, airport, terminal and schedule text per
 * leg and segment, plus fare parts in grids of two legs by three columns. Prices move in stages:
 * setFareValues stores per-unit amounts, computeScaledFares multiplies them into the matching
 * total grids rounded up to the currency's decimals, computeTotalFares sums those six grids into
 * totalFares, and calculateTotal, calculateLegPrice and calculatePrice read totalFares. Calling
 * these out of order leaves the constructor's zeros in the later grids. Trip type 3 is the only
 * value that brings leg 1 into buildFareKey, hasMismatchedLegs and hasFreeBaggage. writeToParcel
 * and the Parcel constructor share one fixed field order.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Flight implements Parcelable {
  /**
   * Android reads this static field by name when it rebuilds a Flight from a Parcel.
   */
  public static final Parcelable.Creator CREATOR = new FlightCreator();
  /**
   * The two-slot String arrays take index 0 or 1. The Parcel constructor fills them in place, so
   * their lengths must stay as the constructors set them.
   */
  private String carriers[];
  private String airlines[];
  private String airlineUiNames[];
  private String airlineClasses[];
  private String fareCurrencies[];
  private String fareBasisCodes[];
  /**
   * terminals, airportCodes and airportNames have three slots each, index 0 to 2.
   */
  private String terminals[];
  private String airportCodes[];
  private String airportNames[];
  private String reference;
  private String status;
  private String currencyCode;
  private String duration;
  /**
   * Text built by buildSummary, where "" means not built yet. It is never written to the Parcel,
   * so an unparceled copy rebuilds it on its first buildSummary call.
   */
  private String cachedSummary;
  /**
   * Two counts parsed by setFreeBaggage; hasFreeBaggage treats 0 as none.
   */
  private int freeBaggage[];
  /**
   * originAirport and destinationAirport stay null until setOriginRoute, setRouteWithDestination
   * or the Parcel gives them a value, and buildSummary calls getCode on both.
   */
  private Airport originAirport;
  private Airport connectionAirport;
  private Airport destinationAirport;
  /**
   * Indexed [leg][segment], 2 by 2, and written only through setLegValues.
   */
  private String legDates[][];
  private String legTimes[][];
  /**
   * Four slots, index 0 to 3, for setDateTime and getDateTime.
   */
  private String dateTimes[];
  /**
   * Each BigDecimal grid from here to insuranceFees is [leg][column], 2 by 3, holding per-unit
   * amounts from setFareValues. calculateTotal multiplies column 0 by adultCount, 1 by childCount
   * and 2 by infantCount.
   */
  private BigDecimal baseFares[][];
  private BigDecimal taxes[][];
  private BigDecimal surcharges[][];
  private BigDecimal fuelCharges[][];
  private BigDecimal serviceFees[][];
  private BigDecimal insuranceFees[][];
  /**
   * Each totals grid is the matching per-unit grid times a multiplier, rounded up by
   * computeScaledFares one leg at a time.
   */
  private BigDecimal baseFareTotals[][];
  private BigDecimal taxTotals[][];
  private BigDecimal surchargeTotals[][];
  private BigDecimal fuelChargeTotals[][];
  private BigDecimal serviceFeeTotals[][];
  private BigDecimal insuranceFeeTotals[][];
  /**
   * Per-leg unit charge from setUnitFare; setFareBasisAndTotal scales it into unitTotals, which
   * calculateTotal adds when taxIncluded is false.
   */
  private BigDecimal unitFares[];
  private BigDecimal unitTotals[];
  /**
   * Three entries indexed like the grid columns; calculateLegPrice subtracts the one for its
   * column when isAdditive is true.
   */
  private BigDecimal adjustments[];
  /**
   * Per-cell sum of the six totals grids, written only by computeTotalFares and read by every
   * price method.
   */
  private BigDecimal totalFares[][];
  private BigDecimal discountAmount;
  private BigDecimal totalAmount;
  private String fareClasses[][];
  private String supplierIds[][];
  private String flightKey;
  /**
   * The int constructor sets this to true for tripType 3, but setOneStop can change it later
   * without touching tripType.
   */
  private boolean oneStop;
  private boolean hasReturn;
  private boolean selected;
  private boolean refundable;
  private boolean taxIncluded;
  private boolean fareLocked;
  private boolean available;
  private int promoId;
  private int expireTime;
  /**
   * buildSummary labels only 1, 2 and 3; value 3 also extends several checks to leg 1.
   */
  private int tripType;
  /**
   * Stays -1 until setSelectedIndex; carried through the Parcel.
   */
  private int selectedIndex;

  public Flight() {
    // Passing -1 skips the tripType assignment, so a Flight made without arguments has tripType 0
    // and oneStop false.
    this(-1);
  }

  public Flight(int tripType) {
    this.selectedIndex = -1;
    // These lengths set the valid index range for every indexed setter and getter in the class.
    this.carriers = new String[]{"", ""};
    this.airlines = new String[]{"", ""};
    this.airlineUiNames = new String[]{"", ""};
    this.airlineClasses = new String[]{"", ""};
    this.fareCurrencies = new String[]{"", ""};
    this.fareBasisCodes = new String[]{"", ""};
    this.terminals = new String[]{"", "", ""};
    this.airportCodes = new String[]{"", "", ""};
    this.airportNames = new String[]{"", "", ""};
    this.reference = "";
    this.status = "";
    this.currencyCode = "";
    this.freeBaggage = new int[]{0, 0};
    this.legDates = new String[][]{{"", ""}, {"", ""}};
    this.legTimes = new String[][]{{"", ""}, {"", ""}};
    this.dateTimes = new String[]{"", "", "", ""};
    this.baseFares = new BigDecimal[2][3];
    this.taxes = new BigDecimal[2][3];
    this.surcharges = new BigDecimal[2][3];
    this.fuelCharges = new BigDecimal[2][3];
    this.serviceFees = new BigDecimal[2][3];
    this.insuranceFees = new BigDecimal[2][3];
    this.baseFareTotals = new BigDecimal[2][3];
    this.taxTotals = new BigDecimal[2][3];
    this.surchargeTotals = new BigDecimal[2][3];
    this.fuelChargeTotals = new BigDecimal[2][3];
    this.serviceFeeTotals = new BigDecimal[2][3];
    this.insuranceFeeTotals = new BigDecimal[2][3];
    this.unitFares = new BigDecimal[2];
    this.unitTotals = new BigDecimal[2];
    this.adjustments = new BigDecimal[3];
    this.totalFares = new BigDecimal[2][3];
    this.discountAmount = BigDecimal.ZERO;
    this.totalAmount = BigDecimal.ZERO;
    this.fareClasses = new String[2][3];
    this.supplierIds = new String[2][3];
    this.oneStop = false;
    this.hasReturn = false;
    this.selected = false;
    this.refundable = false;
    this.taxIncluded = false;
    this.available = false;
    this.fareLocked = false;
    this.promoId = -1;
    this.flightKey = "";
    this.cachedSummary = "";
    // -1 leaves tripType at its default 0; Flight(2), for example, stores 2.
    if (tripType != -1) {
      this.tripType = tripType;
    }
    // Only this constructor gives connectionAirport a starting value; originAirport and
    // destinationAirport stay null.
    this.connectionAirport = new Airport();
    switch (tripType) {
      case 3:
        this.oneStop = true;
        break;
      default:
        break;
    }
    // Every grid cell starts as BigDecimal.ZERO or "", so the price sums and buildFareKey never
    // meet null before the setters run.
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < 3; j++) {
        this.baseFares[i][j] = BigDecimal.ZERO;
        this.taxes[i][j] = BigDecimal.ZERO;
        this.surcharges[i][j] = BigDecimal.ZERO;
        this.fuelCharges[i][j] = BigDecimal.ZERO;
        this.serviceFees[i][j] = BigDecimal.ZERO;
        this.insuranceFees[i][j] = BigDecimal.ZERO;
        this.baseFareTotals[i][j] = BigDecimal.ZERO;
        this.taxTotals[i][j] = BigDecimal.ZERO;
        this.surchargeTotals[i][j] = BigDecimal.ZERO;
        this.fuelChargeTotals[i][j] = BigDecimal.ZERO;
        this.serviceFeeTotals[i][j] = BigDecimal.ZERO;
        this.insuranceFeeTotals[i][j] = BigDecimal.ZERO;
        this.totalFares[i][j] = BigDecimal.ZERO;
        this.fareClasses[i][j] = "";
        this.supplierIds[i][j] = "";
      }
      this.unitFares[i] = BigDecimal.ZERO;
      this.unitTotals[i] = BigDecimal.ZERO;
    }
    // One zero adjustment for each of the three columns.
    this.adjustments[0] = BigDecimal.ZERO;
    this.adjustments[1] = BigDecimal.ZERO;
    this.adjustments[2] = BigDecimal.ZERO;
    return;
  }

  /**
   * Repeats the default setup first, because Android's readStringArray and readIntArray copy into
   * the array passed in and throw when the stored length differs from it. The lengths here must
   * match what writeToParcel wrote.
   */
  public Flight(Parcel in) {
    this.selectedIndex = -1;
    this.carriers = new String[]{"", ""};
    this.airlines = new String[]{"", ""};
    this.airlineUiNames = new String[]{"", ""};
    this.airlineClasses = new String[]{"", ""};
    this.fareCurrencies = new String[]{"", ""};
    this.fareBasisCodes = new String[]{"", ""};
    this.terminals = new String[]{"", "", ""};
    this.airportCodes = new String[]{"", "", ""};
    this.airportNames = new String[]{"", "", ""};
    this.reference = "";
    this.status = "";
    this.currencyCode = "";
    this.freeBaggage = new int[]{0, 0};
    this.legDates = new String[][]{{"", ""}, {"", ""}};
    this.legTimes = new String[][]{{"", ""}, {"", ""}};
    this.dateTimes = new String[]{"", "", "", ""};
    this.baseFares = new BigDecimal[2][3];
    this.taxes = new BigDecimal[2][3];
    this.surcharges = new BigDecimal[2][3];
    this.fuelCharges = new BigDecimal[2][3];
    this.serviceFees = new BigDecimal[2][3];
    this.insuranceFees = new BigDecimal[2][3];
    this.baseFareTotals = new BigDecimal[2][3];
    this.taxTotals = new BigDecimal[2][3];
    this.surchargeTotals = new BigDecimal[2][3];
    this.fuelChargeTotals = new BigDecimal[2][3];
    this.serviceFeeTotals = new BigDecimal[2][3];
    this.insuranceFeeTotals = new BigDecimal[2][3];
    this.unitFares = new BigDecimal[2];
    this.unitTotals = new BigDecimal[2];
    this.adjustments = new BigDecimal[3];
    this.totalFares = new BigDecimal[2][3];
    this.discountAmount = BigDecimal.ZERO;
    this.totalAmount = BigDecimal.ZERO;
    this.fareClasses = new String[2][3];
    this.supplierIds = new String[2][3];
    this.oneStop = false;
    this.hasReturn = false;
    this.selected = false;
    this.refundable = false;
    this.taxIncluded = false;
    this.available = false;
    this.fareLocked = false;
    this.promoId = -1;
    this.flightKey = "";
    // cachedSummary is never read from the Parcel, so it stays "" here and buildSummary rebuilds
    // it.
    this.cachedSummary = "";
    // Read order must mirror writeToParcel
    in.readStringArray(this.carriers);
    in.readStringArray(this.airlines);
    in.readStringArray(this.airlineUiNames);
    in.readStringArray(this.airlineClasses);
    in.readStringArray(this.fareCurrencies);
    in.readStringArray(this.fareBasisCodes);
    in.readStringArray(this.terminals);
    in.readStringArray(this.airportCodes);
    in.readStringArray(this.airportNames);
    // dateTimes comes after the nine other String arrays, the same place it has in writeToParcel.
    in.readStringArray(this.dateTimes);
    this.reference = in.readString();
    this.status = in.readString();
    this.currencyCode = in.readString();
    this.duration = in.readString();
    this.flightKey = in.readString();
    in.readIntArray(this.freeBaggage);
    // The Airport class loader lets Android build Airport objects; a null written by
    // writeParcelable is read back as null.
    this.originAirport = in.readParcelable(Airport.class.getClassLoader());
    this.connectionAirport = in.readParcelable(Airport.class.getClassLoader());
    this.destinationAirport = in.readParcelable(Airport.class.getClassLoader());
    // readSerializable returns new arrays that replace the defaults set above, so these fields
    // take whatever shape was written.
    this.legDates = (String[][]) in.readSerializable();
    this.legTimes = (String[][]) in.readSerializable();
    this.baseFares = (BigDecimal[][]) in.readSerializable();
    this.taxes = (BigDecimal[][]) in.readSerializable();
    this.surcharges = (BigDecimal[][]) in.readSerializable();
    this.fuelCharges = (BigDecimal[][]) in.readSerializable();
    this.serviceFees = (BigDecimal[][]) in.readSerializable();
    this.insuranceFees = (BigDecimal[][]) in.readSerializable();
    this.unitFares = (BigDecimal[]) in.readSerializable();
    this.adjustments = (BigDecimal[]) in.readSerializable();
    this.baseFareTotals = (BigDecimal[][]) in.readSerializable();
    this.taxTotals = (BigDecimal[][]) in.readSerializable();
    this.surchargeTotals = (BigDecimal[][]) in.readSerializable();
    this.fuelChargeTotals = (BigDecimal[][]) in.readSerializable();
    this.serviceFeeTotals = (BigDecimal[][]) in.readSerializable();
    this.insuranceFeeTotals = (BigDecimal[][]) in.readSerializable();
    this.unitTotals = (BigDecimal[]) in.readSerializable();
    this.totalFares = (BigDecimal[][]) in.readSerializable();
    this.discountAmount = (BigDecimal) in.readSerializable();
    this.totalAmount = (BigDecimal) in.readSerializable();
    this.fareClasses = (String[][]) in.readSerializable();
    this.supplierIds = (String[][]) in.readSerializable();
    // Each boolean travels as one byte; any non-zero byte reads as true.
    this.oneStop = in.readByte()!= (byte) 0;
    this.hasReturn = in.readByte()!= (byte) 0;
    this.selected = in.readByte()!= (byte) 0;
    this.refundable = in.readByte()!= (byte) 0;
    this.taxIncluded = in.readByte()!= (byte) 0;
    this.fareLocked = in.readByte()!= (byte) 0;
    this.available = in.readByte()!= (byte) 0;
    // The four ints close the Parcel: promoId, expireTime, tripType, selectedIndex.
    this.promoId = in.readInt();
    this.expireTime = in.readInt();
    this.tripType = in.readInt();
    this.selectedIndex = in.readInt();
    return;
  }

  /**
   * legIndex picks the row and segmentIndex the column. getLegDate and getLegTime take the same
   * two indexes, in that order.
   */
  private void setLegValues(String date, String time, int segmentIndex, int legIndex) {
    this.legDates[legIndex][segmentIndex] = date;
    this.legTimes[legIndex][segmentIndex] = time;
    return;
  }

  /**
   * Leg 1 yields "" unless tripType is 3. The key is fareClass|supplierId|fareCurrency|six unit
   * amounts joined by #|currencyCode|six total amounts joined by #, with insurance before fuel in
   * both groups. Amounts print through BigDecimal.toString, so a base fare set from "100" shows as
   * 100.0. With class Y, supplier S, both currencies USD and all amounts still zero, leg 0 gives
   * Y|S|USD|0#0#0#0#0#0|USD|0#0#0#0#0#0.
   */
  public String buildFareKey(int legIndex, int paxIndex) {
    String fareKey = "";
    if (1 != legIndex || this.tripType == 3) {
      fareKey = fareKey + this.fareClasses[legIndex][paxIndex] + "|";
      fareKey = fareKey + this.supplierIds[legIndex][paxIndex] + "|";
      fareKey = fareKey + this.fareCurrencies[legIndex] + "|";
      fareKey = fareKey + this.baseFares[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.taxes[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.surcharges[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.insuranceFees[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.fuelCharges[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.serviceFees[legIndex][paxIndex] + "|";
      fareKey = fareKey + this.currencyCode + "|";
      fareKey = fareKey + this.baseFareTotals[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.taxTotals[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.surchargeTotals[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.insuranceFeeTotals[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.fuelChargeTotals[legIndex][paxIndex] + "#";
      fareKey = fareKey + this.serviceFeeTotals[legIndex][paxIndex];
    }
    return fareKey;
  }

  public BigDecimal getTotalAmount() {
    return this.totalAmount;
  }

  public BigDecimal getAdjustment(int index) {
    // index is 0 to 2, one per grid column.
    return this.adjustments[index];
  }

  /**
   * Reads totalFares, so it needs computeTotalFares first. Example: totalFares[0] is {100, 80,
   * 10}, with 2 adults, 1 child and 1 infant this gives 200 + 80 + 10 = 290.
   */
  public BigDecimal calculateTotal(int adultCount, int childCount, int infantCount, int legIndex) {
    BigDecimal adultTotal = this.totalFares[legIndex][0].multiply(BigDecimal.valueOf((long) adultCount));
    BigDecimal childTotal = this.totalFares[legIndex][1].multiply(BigDecimal.valueOf((long) childCount));
    BigDecimal infantTotal = this.totalFares[legIndex][2].multiply(BigDecimal.valueOf((long) infantCount));
    BigDecimal total = adultTotal.add(childTotal).add(infantTotal);
    // Unit charge applies to adults and children only
    if (!this.taxIncluded) {
      // Continuing the example with taxIncluded false and unitTotals[0] = 5, the unit charge adds
      // 5 × 3 = 15, so the result is 305.
      total = total.add(this.unitTotals[legIndex].multiply(BigDecimal.valueOf((long) (adultCount + childCount))));
    }
    return total;
  }

  public BigDecimal calculatePrice(int index, boolean isAdditive) {
    // A null legIndex makes calculateLegPrice add both legs.
    return calculateLegPrice(index, isAdditive, null);
  }

  /**
   * A null legIndex adds column index across both legs; otherwise it reads only the given leg.
   * When isAdditive is true, adjustments[index] is subtracted. Example: totalFares[0][0] = 100,
   * totalFares[1][0] = 90, adjustments[0] = 20. Null leg with isAdditive gives 170, leg 1 with
   * isAdditive gives 70, leg 1 without it gives 90.
   */
  public BigDecimal calculateLegPrice(int index, boolean isAdditive, Integer legIndex) {
    if (legIndex == null) {
      if (isAdditive) {
        return this.totalFares[0][index].add(this.totalFares[1][index]).subtract(this.adjustments[index]);
      }
      return this.totalFares[0][index].add(this.totalFares[1][index]);
    }
    if (isAdditive) {
      return this.totalFares[legIndex.intValue()][index].subtract(this.adjustments[index]);
    }
    return this.totalFares[legIndex.intValue()][index];
  }

  /**
   * An empty amount keeps the previous value. fareClass and supplierId are always overwritten,
   * even when every amount is empty. Values go through double: BigDecimal.valueOf("100" parsed) is
   * 100.0 and "12.5" stays 12.5. A non-numeric string throws NumberFormatException.
   */
  public void setFareValues(int legIndex, int paxIndex, String baseFare, String tax, String surcharge, String fuelCharge, String serviceFee, String insuranceFee, String fareClass, String supplierId) {
    // Calling equals on a null argument throws NullPointerException, so callers pass "" to keep an
    // amount.
    if (!baseFare.equals("")) {
      this.baseFares[legIndex][paxIndex] = BigDecimal.valueOf(Double.parseDouble(baseFare));
    }
    if (!tax.equals("")) {
      this.taxes[legIndex][paxIndex] = BigDecimal.valueOf(Double.parseDouble(tax));
    }
    if (!surcharge.equals("")) {
      this.surcharges[legIndex][paxIndex] = BigDecimal.valueOf(Double.parseDouble(surcharge));
    }
    if (!fuelCharge.equals("")) {
      this.fuelCharges[legIndex][paxIndex] = BigDecimal.valueOf(Double.parseDouble(fuelCharge));
    }
    if (!serviceFee.equals("")) {
      this.serviceFees[legIndex][paxIndex] = BigDecimal.valueOf(Double.parseDouble(serviceFee));
    }
    if (!insuranceFee.equals("")) {
      this.insuranceFees[legIndex][paxIndex] = BigDecimal.valueOf(Double.parseDouble(insuranceFee));
    }
    this.fareClasses[legIndex][paxIndex] = fareClass;
    this.supplierIds[legIndex][paxIndex] = supplierId;
    return;
  }

  /**
   * Rebuilds all 2 × 3 cells from the totals grids, so computeScaledFares must run for each leg
   * first, or the cells fall back to the constructor's zeros.
   */
  public void computeTotalFares(Passenger currency) {
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < 3; j++) {
        this.totalFares[i][j] = this.baseFareTotals[i][j].add(this.taxTotals[i][j]).add(this.surchargeTotals[i][j]).add(this.fuelChargeTotals[i][j]).add(this.serviceFeeTotals[i][j]).add(this.insuranceFeeTotals[i][j]);
        // ROUND_CEILING rounds toward positive infinity: with 2 decimals, 100.201 becomes 100.21
        // and 100 becomes 100.00.
        this.totalFares[i][j] = this.totalFares[i][j].setScale(currency.getDecimals().intValue(), BigDecimal.ROUND_CEILING);
      }
    }
    return;
  }

  public void setReference(String reference) {
    this.reference = reference;
    return;
  }

  /**
   * index is 0 to 2, the length of airportCodes.
   */
  public void setAirportCode(String code, int index) {
    this.airportCodes[index] = code;
    return;
  }

  public void setRoute(String date, String time) {
    // Writes leg 0, segment 1 only and leaves destinationAirport as it is.
    setRouteWithDestination(date, time, null);
  }

  public void setRouteWithDestination(String date, String time, String destCode) {
    // Leg 0, segment 1; a non-null destCode replaces destinationAirport with a new Airport.
    setLegValues(date, time, 1, 0);
    if (destCode != null) {
      this.destinationAirport = new Airport(destCode);
    }
  }

  /**
   * index is 0 or 1, the length of the airline arrays.
   */
  public void setSegment(String airline, String airlineClass, String airlineUiName, int index) {
    this.airlines[index] = airline;
    this.airlineClasses[index] = airlineClass;
    this.airlineUiNames[index] = airlineUiName;
    return;
  }

  /**
   * Fills leg 1, segments 0 and 1. A pair is written only when both its date and its time are
   * non-null. connectionAirport keeps its previous value when connectionCode is null.
   */
  public void setRouteAirports(String connectionCode, String departDate, String departTime, String arrivalDate, String arrivalTime) {
    if (departDate != null && departTime != null) {
      setLegValues(departDate, departTime, 0, 1);
    }
    if (arrivalDate != null && arrivalTime != null) {
      setLegValues(arrivalDate, arrivalTime, 1, 1);
    }
    if (connectionCode != null) {
      this.connectionAirport = new Airport(connectionCode);
    }
    return;
  }

  public void setTotalAmount(BigDecimal totalAmount) {
    this.totalAmount = totalAmount;
    return;
  }

  public void setAdjustment(BigDecimal amount, int index) {
    this.adjustments[index] = amount;
    return;
  }

  /**
   * Rewrites only row legIndex, all three columns, of the six totals grids. Example: base fare
   * 10.01 × multiplier 1.5 = 15.015, which becomes 15.02 with 2 decimals or 16 with 0.
   */
  public void computeScaledFares(BigDecimal multiplier, int legIndex, Passenger currency) {
    for (int i = 0; i < 3; i++) {
      this.baseFareTotals[legIndex][i] = this.baseFares[legIndex][i].multiply(multiplier).setScale(currency.getDecimals().intValue(), BigDecimal.ROUND_CEILING);
      this.taxTotals[legIndex][i] = this.taxes[legIndex][i].multiply(multiplier).setScale(currency.getDecimals().intValue(), BigDecimal.ROUND_CEILING);
      this.surchargeTotals[legIndex][i] = this.surcharges[legIndex][i].multiply(multiplier).setScale(currency.getDecimals().intValue(), BigDecimal.ROUND_CEILING);
      this.fuelChargeTotals[legIndex][i] = this.fuelCharges[legIndex][i].multiply(multiplier).setScale(currency.getDecimals().intValue(), BigDecimal.ROUND_CEILING);
      this.serviceFeeTotals[legIndex][i] = this.serviceFees[legIndex][i].multiply(multiplier).setScale(currency.getDecimals().intValue(), BigDecimal.ROUND_CEILING);
      this.insuranceFeeTotals[legIndex][i] = this.insuranceFees[legIndex][i].multiply(multiplier).setScale(currency.getDecimals().intValue(), BigDecimal.ROUND_CEILING);
    }
    return;
  }

  /**
   * Stores the code, then derives unitTotals[legIndex] with the same rounding as
   * computeScaledFares: unit fare 3.5 × multiplier 2 with 0 decimals gives 7. A null
   * unitFares[legIndex] leaves unitTotals[legIndex] unchanged.
   */
  public void setFareBasisAndTotal(BigDecimal multiplier, Passenger currency, String fareBasisCode, int legIndex) {
    this.fareBasisCodes[legIndex] = fareBasisCode;
    if (!(this.unitFares[legIndex] == null)) {
      this.unitTotals[legIndex] = this.unitFares[legIndex].multiply(multiplier).setScale(currency.getDecimals().intValue(), BigDecimal.ROUND_CEILING);
    }
    return;
  }

  public void setAvailable(boolean available) {
    this.available = available;
    return;
  }

  public String getLegDate(int legIndex, int segmentIndex) {
    return this.legDates[legIndex][segmentIndex];
  }

  public BigDecimal getDiscountAmount() {
    return this.discountAmount;
  }

  public void setPromoId(int promoId) {
    this.promoId = promoId;
    return;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
    return;
  }

  public void setAirportName(String name, int index) {
    this.airportNames[index] = name;
    return;
  }

  public void setReturnRoute(String date, String time) {
    // Writes leg 0, segment 0 only and leaves originAirport as it is.
    setOriginRoute(date, time, null);
  }

  public void setOriginRoute(String date, String time, String originCode) {
    // Leg 0, segment 0; a non-null originCode replaces originAirport with a new Airport.
    setLegValues(date, time, 0, 0);
    if (originCode != null) {
      this.originAirport = new Airport(originCode);
    }
  }

  public void setDiscountAmount(BigDecimal discountAmount) {
    this.discountAmount = discountAmount;
    return;
  }

  public void setUnitFare(BigDecimal fare, int index) {
    this.unitFares[index] = fare;
    return;
  }

  public void setFareLocked(boolean locked) {
    this.fareLocked = locked;
    return;
  }

  public String getFareClass(int legIndex, int paxIndex) {
    return this.fareClasses[legIndex][paxIndex];
  }

  public void setExpireTime(int expireTime) {
    this.expireTime = expireTime;
    return;
  }

  public void setDuration(String duration) {
    this.duration = duration;
    return;
  }

  public void setFareCurrency(String currency, int index) {
    this.fareCurrencies[index] = currency;
    return;
  }

  public void setTaxIncluded(boolean taxIncluded) {
    this.taxIncluded = taxIncluded;
    return;
  }

  public boolean getAvailable() {
    return this.available;
  }

  /**
   * Returns the same element as getAirlineClass.
   */
  public String getClassName(int index) {
    return this.airlineClasses[index];
  }

  public String getAirlineClass(int index) {
    return this.airlineClasses[index];
  }

  public String getLegTime(int legIndex, int segmentIndex) {
    return this.legTimes[legIndex][segmentIndex];
  }

  public void setFlightKey(String flightKey) {
    this.flightKey = flightKey;
    return;
  }

  /**
   * index is 0 to 3, the length of dateTimes.
   */
  public void setDateTime(String dateTime, int index) {
    this.dateTimes[index] = dateTime;
    return;
  }

  public void setRefundable(boolean refundable) {
    this.refundable = refundable;
    return;
  }

  public boolean getFareLocked() {
    return this.fareLocked;
  }

  @Override
  public int describeContents() {
    // 0 because no file descriptor is written to the Parcel.
    return 0;
  }

  public String getAirline(int index) {
    return this.airlines[index];
  }

  public void setStatus(String status) {
    this.status = status;
    return;
  }

  public void setCarrier(String carrier, int index) {
    this.carriers[index] = carrier;
    return;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
    return;
  }

  public boolean getTaxIncluded() {
    return this.taxIncluded;
  }

  public int getPromoId() {
    return this.promoId;
  }

  public String getAirlineUiName(int index) {
    return this.airlineUiNames[index];
  }

  /**
   * Throws NumberFormatException on an empty or non-numeric weight. index is 0 or 1.
   */
  public void setFreeBaggage(String freeBaggage, int index) {
    this.freeBaggage[index] = Integer.parseInt(freeBaggage);
    return;
  }

  public void setOneStop(boolean oneStop) {
    this.oneStop = oneStop;
    return;
  }

  public int getExpireTime() {
    return this.expireTime;
  }

  public String getAirportCode(int index) {
    return this.airportCodes[index];
  }

  public void setTerminal(String terminal, int index) {
    this.terminals[index] = terminal;
    return;
  }

  public void setHasReturn(boolean hasReturn) {
    this.hasReturn = hasReturn;
    return;
  }

  // Built once and cached for later calls
  public String buildSummary() {
    // Once built, later setter calls don't change the returned text. Any tripType other than 1 to
    // 3 adds no label, so the text then starts with "|". All three airports must be non-null here,
    // because getCode is called on each. The order is label, origin, destination, connection, then
    // airline, carrier and both segment date/time pairs for leg 0, then the same for leg 1.
    if (this.cachedSummary.equals("")) {
      StringBuilder sb = new StringBuilder();
      if (this.tripType == 1) {
        sb.append("Direct");
      } else if (this.tripType == 2) {
        sb.append("Transit");
      } else if (this.tripType == 3) {
        sb.append("onestop");
      }
      sb.append("|").append(this.originAirport.getCode());
      sb.append("|").append(this.destinationAirport.getCode());
      sb.append("|").append(this.connectionAirport.getCode());
      sb.append("|").append(this.airlines[0]);
      sb.append("|").append(this.carriers[0]);
      sb.append("|").append(this.legDates[0][0]);
      sb.append("|").append(this.legTimes[0][0]);
      sb.append("|").append(this.legDates[0][1]);
      sb.append("|").append(this.legTimes[0][1]);
      sb.append("|").append(this.airlines[1]);
      sb.append("|").append(this.carriers[1]);
      sb.append("|").append(this.legDates[1][0]);
      sb.append("|").append(this.legTimes[1][0]);
      sb.append("|").append(this.legDates[1][1]);
      sb.append("|").append(this.legTimes[1][1]);
      this.cachedSummary = sb.toString();
    }
    return this.cachedSummary;
  }

  public String getAirportName(int index) {
    return this.airportNames[index];
  }

  public Airport getDestinationAirport() {
    return this.destinationAirport;
  }

  public BigDecimal getUnitTotal(int index) {
    return this.unitTotals[index];
  }

  public String getReference() {
    return this.reference;
  }

  public String getFareCurrency(int index) {
    return this.fareCurrencies[index];
  }

  public String getDateTime(int index) {
    return this.dateTimes[index];
  }

  public boolean getRefundable() {
    return this.refundable;
  }

  public Airport getOriginAirport() {
    return this.originAirport;
  }

  public String getCarrier(int index) {
    return this.carriers[index];
  }

  public int getFreeBaggage(int index) {
    return this.freeBaggage[index];
  }

  public String getDuration() {
    return this.duration;
  }

  public void setSelectedIndex(int index) {
    this.selectedIndex = index;
    return;
  }

  public boolean hasMismatchedLegs() {
    // && binds tighter than ||, so this is true when the two leg 0 segment dates differ, or when
    // tripType is 3 and the leg 1 dates differ. Example: leg 0 dates equal and leg 1 dates unequal
    // gives false for tripType 2 and true for tripType 3.
    return !getLegDate(0, 0).equals(getLegDate(0, 1)) || this.tripType == 3 && !getLegDate(1, 0).equals(getLegDate(1, 1));
  }

  public String getTerminal(int index) {
    return this.terminals[index];
  }

  /**
   * Example: freeBaggage {20, 0} gives true for tripType 1 and false for tripType 3.
   */
  public boolean hasFreeBaggage() {
    // Trip type 3 needs both freeBaggage entries non-zero. Every other type needs only the
    // first.
    return this.freeBaggage[0] != 0 && this.tripType != 3 || this.tripType == 3 && this.freeBaggage[0] != 0 && this.freeBaggage[1] != 0;
  }

  public String getFlightKey() {
    return this.flightKey;
  }

  public int getSelectedIndex() {
    return this.selectedIndex;
  }

  public String getStatus() {
    return this.status;
  }

  public Airport getConnectionAirport() {
    return this.connectionAirport;
  }

  public int getTripType() {
    return this.tripType;
  }

  public boolean getOneStop() {
    return this.oneStop;
  }

  public boolean getHasReturn() {
    return this.hasReturn;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringArray(this.carriers);
    dest.writeStringArray(this.airlines);
    dest.writeStringArray(this.airlineUiNames);
    dest.writeStringArray(this.airlineClasses);
    dest.writeStringArray(this.fareCurrencies);
    dest.writeStringArray(this.fareBasisCodes);
    dest.writeStringArray(this.terminals);
    dest.writeStringArray(this.airportCodes);
    dest.writeStringArray(this.airportNames);
    dest.writeStringArray(this.dateTimes);
    dest.writeString(this.reference);
    dest.writeString(this.status);
    dest.writeString(this.currencyCode);
    dest.writeString(this.duration);
    dest.writeString(this.flightKey);
    dest.writeIntArray(this.freeBaggage);
    dest.writeParcelable(this.originAirport, flags);
    dest.writeParcelable(this.connectionAirport, flags);
    dest.writeParcelable(this.destinationAirport, flags);
    dest.writeSerializable(this.legDates);
    dest.writeSerializable(this.legTimes);
    dest.writeSerializable(this.baseFares);
    dest.writeSerializable(this.taxes);
    dest.writeSerializable(this.surcharges);
    dest.writeSerializable(this.fuelCharges);
    dest.writeSerializable(this.serviceFees);
    dest.writeSerializable(this.insuranceFees);
    dest.writeSerializable(this.unitFares);
    dest.writeSerializable(this.adjustments);
    dest.writeSerializable(this.baseFareTotals);
    dest.writeSerializable(this.taxTotals);
    dest.writeSerializable(this.surchargeTotals);
    dest.writeSerializable(this.fuelChargeTotals);
    dest.writeSerializable(this.serviceFeeTotals);
    dest.writeSerializable(this.insuranceFeeTotals);
    dest.writeSerializable(this.unitTotals);
    dest.writeSerializable(this.totalFares);
    dest.writeSerializable(this.discountAmount);
    dest.writeSerializable(this.totalAmount);
    dest.writeSerializable(this.fareClasses);
    dest.writeSerializable(this.supplierIds);
    // true is written as 1 and false as 0.
    dest.writeByte(this.oneStop ? (byte) 1 : (byte) 0);
    dest.writeByte(this.hasReturn ? (byte) 1 : (byte) 0);
    dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    dest.writeByte(this.refundable ? (byte) 1 : (byte) 0);
    dest.writeByte(this.taxIncluded ? (byte) 1 : (byte) 0);
    dest.writeByte(this.fareLocked ? (byte) 1 : (byte) 0);
    dest.writeByte(this.available ? (byte) 1 : (byte) 0);
    dest.writeInt(this.promoId);
    dest.writeInt(this.expireTime);
    dest.writeInt(this.tripType);
    dest.writeInt(this.selectedIndex);
    return;
  }

}
