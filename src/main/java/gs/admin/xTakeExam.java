/*
 * Serves the exam-taking commands of a course by dispatching on the COMMAND string: it lists
 * quizzes or questions, builds an exam to take, grades a submitted exam, or shows stored grades.
 * LIST and LISTQUESTIONS are answered before the student's original access code is worked out,
 * while every other command needs that code. Without force, availability and publication checks on
 * the dbxQuiz decide what the student may see. Each grading path builds the exam document with
 * dbxQuiz.makeExam, reads or stores answers through dbxAnswers, grades with xQGrader.grade and
 * renders the result through parseXML with a pair of stylesheet names.
 */
package gs.admin;

import gs.db.dbStudent;
import gs.dbxml.dbxAnswers;
import gs.dbxml.dbxQuestion;
import gs.dbxml.dbxQuiz;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class xTakeExam extends xGeneric {
	
	public xTakeExam() {
		// Identifies this handler to the xGeneric base through the inherited SERVICESTATION field.
		super.SERVICESTATION =  "TAKEEXAM-OPEN";
	}
	
	/**
	 * serve function redefined
	 * It lists quizzes and takes the result of a quiz
	 */
	public void serveCommand(	PrintWriter pw,
												String accesscode, 
												String course, 
												String COMMAND,
												HttpServletRequest req)  throws Exception {
		
		// Read once for all commands; it may be null for LIST, which does not use it.
		String quizname = req.getParameter("quizname");
		if	(COMMAND.equals("LIST")) {
			listQuizzes(pw, accesscode,  course, false);
			return;
		}
		
		if	(COMMAND.equals("LISTQUESTIONS")) {
			dbxQuestion qq=new dbxQuestion(course, quizname);
			parseXML(pw, accesscode,  qq.doc,  "questionEXAMLIST", "listQuestions");
			return;
		}
		
		String accesscodeOrg;
		boolean force=false;
		
		// A code that passes isNumber is mapped to the original code through dbStudent. Otherwise
		// the code comes from the "accesscode" request parameter, or "smith" becomes "{i}-smith",
		// and force is set so later branches skip the availability and publication checks.
		if (isNumber(accesscode)) accesscodeOrg = dbStudent.getAccesscode(accesscode);
		else {
			accesscodeOrg = req.getParameter("accesscode");
			if (accesscodeOrg==null) accesscodeOrg = "{i}-"+accesscode;
			force=true;
			System.out.println("\n\n\n\nForcing\n\n\n\n");
		}
				
		if	(COMMAND.equals("PROCESSEXAM")) {
			processExam( pw,  accesscode, accesscodeOrg, course, quizname, req, force);
			return;
		}
		
		if	(COMMAND.equals("TAKEQUIZ")) {
			Document d=dbxQuiz.makeExam(course, quizname, force);
			parseXML(pw, accesscode, d, "quizEXAMTIME", "takingExam");
			return;
		}

		if	(COMMAND.equals("LISTGRADEDQUESTIONS")) {
			returnQuestionGrades( pw,  accesscode, accesscodeOrg, course, quizname, req, force);
			return;
		}

		if	(COMMAND.equals("GRADEEXAM")) {
			returnGradedExam( pw,  accesscode, accesscodeOrg,  course, quizname, req, force);
			return;
		}
	}
	
	
	/**
	 * Only the first character decides the result, since the loop tests s[0] again: "1234" and
	 * "-5" give true, "a12" gives false. An empty string throws on s[0].
	 */
	boolean isNumber(String a) {
		char s[] = a.toCharArray();
		
		if (Character.isLetter(s[0]) && s[0]!='-')  return false;
		else for (int i=1;i<a.length();i++) {if	(Character.isLetter(s[0])) return false;}
		
	return true;
	}
	
	/**
	 * lists the quizzes of a course <br>
	 * @param pw output writer to the http body
	 * @param accesscode student id
	 * @param course course id
	 */
	void listQuizzes(	PrintWriter pw, 
															String accesscode, 
															String course, 
															boolean randomize) throws Exception,  IOException {
		dbxQuiz qq=new dbxQuiz();
		parseXML(pw, accesscode, qq.listQuizzesInXML(course), "quizEXAMLIST", "listQuizzes");
	}
	
	/**
	 * Clears the stored answers, then takes every parameter whose name starts with "ans" and uses
	 * the rest as the question id, so "ans7" gives "7". Values "a" and "c" become keys with the
	 * "NaN" placeholder, and they are stored as "a<|>c<|>". The returned map goes from question id
	 * to answer table and is what processExam passes to the grader.
	 */
	public Hashtable storeResults(dbxAnswers examAnswers, HttpServletRequest req) throws Exception {
		examAnswers.clear();
		Hashtable result=new Hashtable();
		String item, answer,questionID;
		answer="";
		Enumeration names = req.getParameterNames();
 		while (names.hasMoreElements()) {
 			item = (String)names.nextElement();
 			if(item.startsWith("ans")){
				String[] results = req.getParameterValues(item);
				questionID=item.substring(3);
				answer="";
				// When getParameterValues gives null, an empty string is still stored for the
				// question, but the question is left out of the returned table.
				if(results != null)
				{  
					Hashtable answers=new Hashtable();
					for(int i = 0; i<results.length; i++){
						answers.put(results[i], "NaN");
						answer+=results[i]+"<|>";
					}
					result.put(questionID,answers);
				}
				examAnswers.storeAnswers(answer,questionID);
			 }
		}
		
	return result;
	}
		
		
		

		void processExam(
				PrintWriter pw, 
				String gslogin,
				String accesscodeOrg, 
				String course, 
				String quizname,
				HttpServletRequest req,
				boolean force)
	 throws Exception {
		
		dbxQuiz item=new dbxQuiz(course, quizname);
		// Without force, an unavailable quiz returns here, before any answer is stored or graded.
		if ((!force) && !(item.available())){
			parseXML(pw, gslogin, null, "quizNOT", "notavailable");
			return;
		}

		Document d=	dbxQuiz.makeExam( item);
		
			dbxAnswers examAnswers=new dbxAnswers( accesscodeOrg,  course, quizname);
			// The answers and the grade are stored even when the quiz is not published; the check
			// below only decides whether the graded document is shown.
			examAnswers.storeGrade(xQGrader.grade(d, storeResults(examAnswers, req), true));
		
		if (!item.published() && (!force)) {
			parseXML(pw, gslogin, d, "quizNOT", "notpublished");
			return;
		}
		parseXML(pw, gslogin, d, "quizEXAMGRADED", "takenExam");
	}
	
	
		void returnGradedExam(
				PrintWriter pw, 
				String gslogin,
				String accesscodeOrg, 
				String course, 
				String quizname,
				HttpServletRequest req,
				boolean force) throws Exception {
			dbxQuiz item=new dbxQuiz(course, quizname);
			String filenam="takenExam";
			if (force ) filenam+=".CHANGEBLE";
			// Without force, the quiz must be both published and past the exam, or an exception is
			// thrown. With force, the ".CHANGEBLE" stylesheet variant is used.
			if ((!force) && (!item.published() || (!item.afterExam()))) {
				throw new Exception("Exam results are not published yet");
			}
			Document d=	dbxQuiz.makeExam( item);
			dbxAnswers examAnswers=new dbxAnswers( accesscodeOrg,  course, quizname);
			// The grade is recomputed from the stored answers and stored again, so it follows the
			// quiz as it is now.
			Hashtable theanswers=examAnswers.getAnswers(accesscodeOrg,  course, quizname) ;
			examAnswers.storeGrade(xQGrader.grade(d, theanswers, true));
			// Adds a student element with the original access code to the document, so the
			// rendered page carries whose exam it is.
			Element e = gSystem.xml.addMyNode(d,"student");
			gSystem.xml.addMyTextNode(d, e, "accesscode", accesscodeOrg);
			parseXML(pw, gslogin, d, "quizEXAMGRADED", filenam);
		}

		void returnQuestionGrades(
				PrintWriter pw, 
				String gslogin,
				String accesscodeOrg, 
				String course, 
				String quizname,
				HttpServletRequest req,
				boolean force) throws Exception {
			
			dbxQuiz item=new dbxQuiz(course, quizname);
			// There are three outcomes: with force, or once the quiz is published and past the
			// exam, the per-question scores are shown; after the exam but unpublished, the plain
			// question list is shown; otherwise the same stylesheet gets a null document.
			if (force || (item.published() && item.afterExam())) {

			Document d=	dbxQuiz.makeExam( item);
			dbxAnswers examAnswers=new dbxAnswers( accesscodeOrg,  course, quizname);
			// Unlike returnGradedExam, no grade is stored here.
			xQGrader.grade(d, examAnswers.getAnswers(accesscodeOrg,  course, quizname) , true);
			parseXML(pw, gslogin, d, "quizQUESTIONSCORES-S", "listGradedQuestions");
	System.out.println("-Rr-");
			} else if(item.afterExam())	{

				dbxQuestion qq=new dbxQuestion(course, quizname);
				parseXML(pw, gslogin, qq.doc, "questionEXAMLIST", "listQuestionsNOLINK")  ;
System.out.println("R");
				
			} else {
				parseXML(pw, gslogin, null, "questionEXAMLIST", "listQuestionsNOLINK");
				System.out.println("r");
			}
		}



}
