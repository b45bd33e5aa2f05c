/*
 * Fakes steady progress: run reports spro, increments it and sleeps sec seconds until spro reaches
 * epro. For example spro 90, epro 95, sec 1 reports 90 to 94 over about five seconds. An interrupt
 * is printed and the loop continues.
 */
package com.dorrolin.update;

class ProRunnable implements Runnable {
	int sec;
	int spro;
	int epro;
	
	public int getSec() {
		return sec;
	}
	public void setSec(int sec) {
		this.sec = sec;
	}
	public int getSpro() {
		return spro;
	}
	public void setSpro(int spro) {
		this.spro = spro;
	}
	public int getEpro() {
		return epro;
	}
	public void setEpro(int epro) {
		this.epro = epro;
	}
	@Override
	public void run() {
		while (spro < epro) {
			UpdateEngineActivity.NotifyStep(spro);
			spro++;
			try {
				Thread.sleep(sec * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
