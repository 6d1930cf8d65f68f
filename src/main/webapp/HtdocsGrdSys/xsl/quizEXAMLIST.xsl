<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:variable name="staff" select="string(number(/course/user/unum))='NaN'"/>
<xsl:template match="/">
<html><body><h2>Quizzes of <xsl:value-of select="/course/coursename"/></h2>
<table border="1"><tr><th>Quiz</th><th>Opens</th><th>Closes</th><th>Points</th><th>Published</th><th></th></tr>
<xsl:for-each select="/course/quiz">
<tr><td><xsl:value-of select="quizname"/></td>
<td><xsl:value-of select="concat(startyear,'-',startmonth,'-',startday,' ',starthour,':',startmin)"/></td>
<td><xsl:value-of select="concat(endyear,'-',endmonth,'-',endday,' ',endhour,':',endmin)"/></td>
<td><xsl:value-of select="points"/></td><td><xsl:value-of select="publish"/></td>
<td><form method="post" action="{/course/global/cgi}/gs.admin.xTakeExam/HtdocsGrdSys/exams/">
<input type="hidden" name="unum" value="{/course/user/unum}"/>
<input type="hidden" name="course" value="{/course/coursename}"/>
<input type="hidden" name="quizname" value="{quizname}"/>
<button name="comm" value="TAKEQUIZ">Take the quiz</button>
<button name="comm" value="LISTQUESTIONS">Questions</button>
<button name="comm" value="GRADEEXAM">Graded exam</button>
<button name="comm" value="LISTGRADEDQUESTIONS">Question scores</button>
</form>
<xsl:if test="$staff">
<form method="post" action="{/course/global/cgi}/gs.admin.xQGrader/HtdocsGrdSys/exams/">
<input type="hidden" name="unum" value="{/course/user/unum}"/>
<input type="hidden" name="course" value="{/course/coursename}"/>
<input type="hidden" name="quizname" value="{quizname}"/>
<button name="comm" value="QUIZRESULTS">Results</button>
<button name="comm" value="LISTSTUDENTS">Students</button>
<button name="comm" value="LISTQUESTIONSCORES-I">Question results</button>
</form></xsl:if></td></tr>
</xsl:for-each></table></body></html>
</xsl:template>
</xsl:stylesheet>
