/*
 * A data holder filled by a protocol handler or a HID adapter and handed to
 * Controller.setConfiguration. Button data lives in two parallel arrays sized by setButtonCount,
 * which must come before any per-button setter.
 */
package com.ixrilia.zc;

/**
 * What a connected controller reports about itself: model, platform, firmware version and, for
 * each button, its game action code and label.
 */
public final class Configuration {

	private String modelName;
	private int platformId;
	private int modelId;
	private int firmwareVersionMajor;
	private int firmwareVersionMinor;
	private int firmwareVersionRevision;
	private int buttonCount;
	/**
	 * Empty until setButtonCount, so every per-button getter or setter throws
	 * ArrayIndexOutOfBoundsException before then.
	 */
	private int[] buttonGameActions = new int[0];
	private String[] buttonLabels = new String[0];

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public int getFirmwareVersionMajor() {
		return firmwareVersionMajor;
	}

	public void setFirmwareVersionMajor(int firmwareVersionMajor) {
		this.firmwareVersionMajor = firmwareVersionMajor;
	}

	public int getFirmwareVersionMinor() {
		return firmwareVersionMinor;
	}

	public void setFirmwareVersionMinor(int firmwareVersionMinor) {
		this.firmwareVersionMinor = firmwareVersionMinor;
	}

	public int getFirmwareVersionRevision() {
		return firmwareVersionRevision;
	}

	public void setFirmwareVersionRevision(int firmwareVersionRevision) {
		this.firmwareVersionRevision = firmwareVersionRevision;
	}

	public int getButtonCount() {
		return buttonCount;
	}

	/**
	 * Sets the number of buttons; their game actions and labels start empty.
	 */
	public void setButtonCount(int buttonCount) {
		this.buttonCount = buttonCount;
		// New arrays replace the old ones, so values set earlier are lost. Game actions start at
		// 0, labels start null, and a negative count throws NegativeArraySizeException.
		buttonGameActions = new int[buttonCount];
		buttonLabels = new String[buttonCount];
	}

	public int getButtonGameAction(int index) {
		return buttonGameActions[index];
	}

	/**
	 * The index must be in 0..buttonCount-1.
	 */
	public void setButtonGameAction(int index, int gameAction) {
		buttonGameActions[index] = gameAction;
	}

	public String getButtonLabel(int index) {
		return buttonLabels[index];
	}

	/**
	 * Labels may stay null for any button never set.
	 */
	public void setButtonLabel(int index, String label) {
		buttonLabels[index] = label;
	}
}
