/*
 * Plain data holder with package-private fields and no accessors, so GameActivity reads and writes
 * the fields directly after building a frame through the constructor.
 */
package com.jalrora.badgirl.pnf;

/** One frame record of the scenario, as GameActivity parses it from R.string.scenariusz. */
public class ScenarioFrame {

	int numerKlatki; // numer ramki
	char obrazek; // litera obrazka, '%' - bez zmiany obrazka
	char typKlatki; // 'd', 'c' - dialog, 'a' - pierwsza uruchamia ModulActivity, 'r' - z odwolaniem, 'f' - koncowa
	int numerRef; // numer ramki, do której odwołuje się ramka 'r'
	int iloscWyb; // liczba wyborów
	char[] ikony; // litera twarzy dla każdego tekstu, '@' - bez twarzy
	int[] skoki; // skoki (1-based) dla każdego wyboru
	int[] numerTekstu; // pary indeksów w tablicy teksty: pytanie, odpowiedź

	/**
	 * The arrays are stored by reference, not copied, so the caller must not change them after
	 * building the frame.
	 */
	public ScenarioFrame(int numerKlatki, char obrazek, char typKlatki,
			int numerRef, int iloscWyb, char[] ikony, int[] skoki,
			int[] numerTekstu) {
		this.numerKlatki = numerKlatki;
		this.obrazek = obrazek;
		this.typKlatki = typKlatki;
		this.numerRef = numerRef;
		this.iloscWyb = iloscWyb;
		this.ikony = ikony;
		this.skoki = skoki;
		this.numerTekstu = numerTekstu;
	}
}
