/*
 * A plain holder that a JSON mapper fills through its setters: the result owns a list of Ws, each
 * Ws a list of Cw, and each Cw a single string. ls is a primitive, so it reads false when absent.
 */
package com.dradera.oa.entity;

import java.util.List;

/**
 * The speech recognizer's JSON result: words in ws[].cw[].w; ls marks the last part.
 */
public class IFlyResult {
	private List<Ws> ws;
	private boolean ls;

	public List<Ws> getWs() {
		return ws;
	}

	public void setWs(List<Ws> ws) {
		this.ws = ws;
	}

	public boolean getLs() {
		return ls;
	}

	public void setLs(boolean ls) {
		this.ls = ls;
	}

	public static class Ws {
		private List<Cw> cw;

		public List<Cw> getCw() {
			return cw;
		}

		public void setCw(List<Cw> cw) {
			this.cw = cw;
		}

		public static class Cw {
			private String w;

			public String getW() {
				return w;
			}

			public void setW(String w) {
				this.w = w;
			}
		}
	}
}
