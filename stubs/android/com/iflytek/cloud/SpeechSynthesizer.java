// Stand-in for the iFlytek speech SDK's SpeechSynthesizer: it hands the text on to Android's own
// TextToSpeech engine, with the speed, pitch, volume, stream and voice settings mapped onto it,
// and reports to the listeners on the main thread.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

public class SpeechSynthesizer {
	private interface Call {
		void on(SynthesizerListener l);
	}

	static final int DESTROYED = -1; // this stand-in's own error code

	private final Context context;
	private final InitListener initListener;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private TextToSpeech tts;
	private int engine;      // counts engines (and destroys), so a dropped engine's late news is ignored
	private boolean ready;   // the current engine has started
	private boolean failed;  // the last engine to report could not start
	private SynthesizerListener listener;
	private String text;     // the text being read
	private int base;        // where the current utterance starts in text
	private int pos;         // where speech had got to in text, as far as onRangeStart told
	private int utterance;   // counts utterances, so a stopped one's callbacks are ignored
	private boolean speaking, waiting, paused, begun;

	private SpeechSynthesizer(Context context, InitListener initListener) {
		this.context = context;
		this.initListener = initListener;
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechSynthesizer s = new SpeechSynthesizer(context, listener);
		synchronized (s) {
			s.create();
		}
		return s;
	}

	public synchronized void setParameter(String key, String value) {
		params.put(key, value);
	}

	// Called from a worker thread by the app. A destroyed synthesizer speaks no more: it answers
	// DESTROYED, and a new one has to be created.
	public synchronized int startSpeaking(String text, SynthesizerListener listener) {
		if (tts == null) {
			return DESTROYED;
		}
		this.listener = listener;
		if (failed) {
			speaking = waiting = paused = false;
			report(new Call() {
				public void on(SynthesizerListener l) {
					l.onCompleted(new SpeechError(ErrorCode.ERROR_COMPONENT_NOT_INSTALLED));
				}
			});
			return ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
		}
		this.text = text == null ? "" : text;
		base = 0;
		paused = begun = false;
		speaking = true;
		if (ready) {
			speak();
		} else {
			waiting = true;
		}
		return ErrorCode.SUCCESS;
	}

	// TextToSpeech cannot pause: it stops, and remembers where it had got to.
	public synchronized void pauseSpeaking() {
		if (!speaking) {
			return;
		}
		speaking = false;
		paused = true;
		if (waiting) {
			waiting = false;
		} else {
			base = pos;
			tts.stop();
		}
		report(new Call() {
			public void on(SynthesizerListener l) {
				l.onSpeakPaused();
			}
		});
	}

	public synchronized void resumeSpeaking() {
		if (!paused) {
			return;
		}
		paused = false;
		speaking = true;
		report(new Call() {
			public void on(SynthesizerListener l) {
				l.onSpeakResumed();
			}
		});
		if (ready) {
			speak();
		} else {
			waiting = true;
		}
	}

	public synchronized void stopSpeaking() {
		speaking = waiting = paused = false;
		if (tts != null) {
			tts.stop();
		}
	}

	public synchronized boolean isSpeaking() {
		return speaking;
	}

	public synchronized void destroy() {
		stopSpeaking();
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		ready = false;
		engine++;
	}

	private void create() {
		final int id = ++engine;
		ready = false;
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(final int status) {
				main.post(new Runnable() {
					public void run() {
						started(id, status == TextToSpeech.SUCCESS);
					}
				});
			}
		});
		tts.setOnUtteranceProgressListener(progress);
	}

	// On the main thread, once the engine has started (or failed to).
	private void started(int id, boolean ok) {
		synchronized (this) {
			if (id != engine || tts == null) {
				return;
			}
			ready = ok;
			failed = !ok;
			if (waiting) {
				waiting = false;
				if (ok) {
					speak();
				} else {
					speaking = false;
					report(new Call() {
						public void on(SynthesizerListener l) {
							l.onCompleted(new SpeechError(ErrorCode.ERROR_COMPONENT_NOT_INSTALLED));
						}
					});
				}
			}
		}
		if (initListener != null) {
			initListener.onInit(ok ? ErrorCode.SUCCESS : ErrorCode.ERROR_COMPONENT_NOT_INSTALLED);
		}
	}

	// Speaks text from base on, with the current parameters.
	private void speak() {
		String id = "utterance" + (++utterance);
		pos = base;
		Bundle extra = new Bundle();
		Integer v;
		if ((v = number(SpeechConstant.SPEED)) != null) {
			tts.setSpeechRate(Math.max(v, 1) / 50f);
		}
		if ((v = number(SpeechConstant.PITCH)) != null) {
			tts.setPitch(Math.max(v, 1) / 50f);
		}
		if ((v = number(SpeechConstant.VOLUME)) != null) {
			extra.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, v / 100f);
		}
		if ((v = number(SpeechConstant.STREAM_TYPE)) != null) {
			extra.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, v);
		}
		String name = params.get(SpeechConstant.VOICE_NAME);
		Set<Voice> voices = name == null || name.isEmpty() ? null : tts.getVoices();
		if (voices != null) {
			for (Voice voice : voices) {
				if (name.equals(voice.getName())) {
					tts.setVoice(voice);
					break;
				}
			}
		}
		if (tts.speak(text.substring(base), TextToSpeech.QUEUE_FLUSH, extra, id) == TextToSpeech.ERROR) {
			finished(id, new SpeechError(TextToSpeech.ERROR));
		}
	}

	private Integer number(String key) {
		try {
			return Integer.valueOf(params.get(key).trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private boolean current(String id) {
		return speaking && id != null && id.equals("utterance" + utterance);
	}

	private synchronized void finished(String id, final SpeechError error) {
		if (!current(id)) {
			return;
		}
		speaking = false;
		report(new Call() {
			public void on(SynthesizerListener l) {
				l.onCompleted(error);
			}
		});
	}

	private void report(final Call call) {
		final SynthesizerListener l = listener;
		if (l != null) {
			main.post(new Runnable() {
				public void run() {
					call.on(l);
				}
			});
		}
	}

	private final UtteranceProgressListener progress = new UtteranceProgressListener() {
		@Override
		public void onStart(String id) {
			synchronized (SpeechSynthesizer.this) {
				if (!current(id) || begun) {
					return;
				}
				begun = true;
				report(new Call() {
					public void on(SynthesizerListener l) {
						l.onSpeakBegin();
					}
				});
			}
		}

		@Override
		public void onRangeStart(String id, int start, int end, int frame) {
			synchronized (SpeechSynthesizer.this) {
				if (current(id)) {
					pos = base + start;
				}
			}
		}

		@Override
		public void onDone(String id) {
			finished(id, null);
		}

		@Override
		public void onError(String id) {
			finished(id, new SpeechError(TextToSpeech.ERROR));
		}

		@Override
		public void onError(String id, int code) {
			finished(id, new SpeechError(code));
		}
	};
}
