package interbase.interclient;

import java.sql.Timestamp;
import java.time.LocalDate;

/**
 * A date and time as the wire carries them: days since 1970-01-01 and seconds since midnight.
 * The field constructors take the deprecated java.util.Date getters' values, year less 1900 and
 * month from 0.
 */
final class TimestampValue {

	final int date;
	final int time;

	TimestampValue(int year, int month, int day) {
		this(year, month, day, 0, 0, 0);
	}

	TimestampValue(int year, int month, int day, int hours, int minutes, int seconds) {
		this((int) LocalDate.of(year + 1900, month + 1, day).toEpochDay(), hours * 3600 + minutes * 60 + seconds);
	}

	TimestampValue(int date, int time) {
		this.date = date;
		this.time = time;
	}

	Timestamp getTimestamp() {
		return Timestamp.valueOf(LocalDate.ofEpochDay(date).atStartOfDay().plusSeconds(time));
	}
}
